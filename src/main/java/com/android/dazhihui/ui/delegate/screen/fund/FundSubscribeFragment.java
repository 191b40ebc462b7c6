/*
 * Places on-exchange fund subscription (screenId 2) or purchase (screenId 0) orders. Choosing a
 * code in the fuzzy query view sends an 11102 account lookup. Its reply picks the shareholder
 * account, syncs the dropdown and stores fundAccount, then chains the 11104 amount query and,
 * under some flags, 11110 and 2939. The submit button validates input and shows dialogs, then runs
 * a 22028 risk check or goes straight to submitOrder, which either starts AppropriatenessFlow
 * (whose onResult calls submitEntrust) or sends 12018 at once. Every reply comes to handleResponse
 * and is routed by comparing the request with the stored request fields, so each field tracks only
 * the latest request of its kind.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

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
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.LofFundDetailsDialog;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.trade.StockSelection;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 场内基金认购/申购页面
 *
 * 流程：选择基金代码 -> 查询账户信息 -> 输入认购/申购金额 -> 确认下单
 */
public class FundSubscribeFragment extends DelegateFragment
        implements AppropriatenessFlow.FlowListener, TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener {
    // =====================================================================
    //  UI控件
    // =====================================================================
    /** 基金代码模糊搜索控件 */
    private TradeStockFuzzyQueryView stockQueryView;
    /** 可买回金额显示控件 */
    private TextView canBuyBackView;
    /** 金额标签文本 */
    private TextView amountLabel;
    /** 金额输入框 */
    private EditText amountInput;
    /** 账户下拉选择框 */
    private DropDownEditTextView accountDropDown;
    /** 提交按钮 */
    private Button submitButton;
    /** 限额控件行（marketCode为"2"时显示） */
    private TableRow limitRow;
    /** 限额行分割线 */
    private View dividerLine;
    /** 限额显示输入框 */
    private EditText limitInput;

    // =====================================================================
    //  数据字段
    // =====================================================================
    /** 屏幕标识（2为认购, 0为申购），通过Arguments传入 */
    private int screenId;
    /** 通过Arguments传入的预设基金代码 */
    private String presetCodes;
    /** 请求字段1003的取值 */
    private String fundAccount;
    /** 当前选中的股东账号类别 */
    private String marketCode;
    /** 当前选中基金的证券代码 */
    private String stockCode = "";
    /** 当前选中的股东账号 */
    private String shareholderAccount;
    /** 2939静态数据中类型值为11时置位 */
    private boolean specialFlag;
    /** 风险提示对话框 */
    private LofFundDetailsDialog riskDialog;
    /** 静态数据请求 */
    BatchRequest staticDataRequest;

    // =====================================================================
    //  请求字段
    // =====================================================================
    /** 挂起的功能号，用于超时和onBackPressed处理 */
    private int pendingFunctionId = -1;
    /** 委托请求 */
    private TradeRequest entrustRequest;
    /** 限额查询请求 */
    private TradeRequest limitQueryRequest;
    /** 风险测评请求 */
    private TradeRequest riskEvalRequest;
    /** 可买回金额查询请求 */
    private TradeRequest fundStatusRequest;
    /** 账户信息查询请求 */
    private TradeRequest holdingsRequest;
    /** 风险提示查询请求 */
    private ParamRequest riskCheckRequest;
    /**
     * Every findViewById goes through this view, so it must be inflated before initUIComponents
     * and applyScreenMode run.
     */
    private View rootView;

    // =====================================================================
    //  Fragment 生命周期
    // =====================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's layout_* attributes are not
        // resolved against the container.
        rootView = inflater.inflate(R.layout.trade_ifundentrust_with_mhpp, null, false);
        // Must run before applyScreenMode, which writes to amountLabel, amountInput, submitButton
        // and stockQueryView. On the first onCreateView, presetCodes is still null inside this
        // call, because applyScreenMode reads the arguments afterwards and applies the preset
        // there.
        initUIComponents();
        applyScreenMode();
        initAccountDropDown();
        return rootView;
    }

    /**
     * 初始化控件，设置代码搜索监听和提交按钮点击监听
     */
    private void initUIComponents() {
        accountDropDown = (DropDownEditTextView) rootView.findViewById(R.id.sp_account);
        canBuyBackView = (TextView) rootView.findViewById(R.id.tv_canBuyBack);
        amountLabel = (TextView) rootView.findViewById(R.id.if_name3);
        stockQueryView = (TradeStockFuzzyQueryView) rootView.findViewById(R.id.if_tx2);
        stockQueryView.getmEtCode().setBackground(null);
        stockQueryView.setTradeStockFuzzyQueryListener(this);
        amountInput = (EditText) rootView.findViewById(R.id.if_tx3);
        limitRow = (TableRow) rootView.findViewById(R.id.tr_rgsx);
        limitInput = (EditText) rootView.findViewById(R.id.et_rgsx);
        dividerLine = rootView.findViewById(R.id.divide_line_rgsx);
        submitButton = (Button) rootView.findViewById(R.id.if_btn);
        // Checks run in this order: both fields non-empty, code exactly 6 characters, at least one
        // shareholder account. Under flag 8661 both modes see the reading notice first; otherwise
        // the confirm dialog opens directly.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local reads the text box, not the stockCode field set by selection
                // callbacks, so typed-but-unselected codes are still validated.
                String stockCode = stockQueryView.getmEtCode().getText().toString();
                String amountText = amountInput.getText().toString();
                if (stockCode.length() == 0 || amountText.length() == 0) {
                    String label;
                    if (screenId == 2) {
                        label = "认购";
                    } else {
                        label = "申购";
                    }
                    String fieldName;
                    // Only flag 8661 in subscribe mode says "数额"; for example, flag 8661 with
                    // screenId 0 still says "金额".
                    if (AppConfig.getFlag() != 8661 || screenId != 2) {
                        fieldName = "金额";
                    } else {
                        fieldName = "数额";
                    }
                    showToast("　　基金代码和" + label + fieldName + "都必须填写。");
                } else if (stockCode.length() != 6) {
                    showToast("　　基金代码必须为完整的6位。");
                } else if (TradeUtils.accounts == null || TradeUtils.accounts.length == 0) {
                    showToast("　　没有匹配的股东账号，无法交易。");
                } else {
                    if (AppConfig.getFlag() == 8661 && (screenId == 2 || screenId == 0)) {
                        showPurchaseNotice();
                    } else {
                        showConfirmDialog();
                    }
                }
            }
        });
        if (!TextUtils.isEmpty(presetCodes)) {
            stockQueryView.setStockCode(presetCodes);
        }
    }

    /**
     * 构建股东账号列表并设置选择监听
     */
    private void initAccountDropDown() {
        // Builds "type name + space + account" strings in the same order as TradeUtils.accounts.
        // The holdings reply later finds its entry again by substring match on these strings.
        ArrayList<String> accounts = new ArrayList();
        if (TradeUtils.accounts != null) {
            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                accounts.add(TradeUtils.getAccountTypeName(TradeUtils.accounts[i][0]) + " "
                        + TradeUtils.accounts[i][1]);
            }
        }
        accountDropDown.setEditable(false);
        accountDropDown.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String item, int position) {
                // A null item leaves marketCode and shareholderAccount unchanged.
                if (item == null) {
                    return;
                }
                // position indexes TradeUtils.accounts directly, which only holds while
                // the dropdown list is built from that array in the same order.
                marketCode = TradeUtils.accounts[position][0];
                shareholderAccount = TradeUtils.accounts[position][1];
            }
        });
        // The list starts on index 0; the same call at 638 moves the selection after an account
        // lookup.
        accountDropDown.setDataList(accounts, 0, true);
    }

    /**
     * 读取Arguments，按认购/申购模式设置界面文字
     */
    private void applyScreenMode() {
        // With no arguments, screenId stays 0, so the screen falls into purchase mode and has no
        // preset code.
        Bundle args = getArguments();
        if (args != null) {
            screenId = args.getInt("screenId");
            presetCodes = args.getString("codes");
            if (!TextUtils.isEmpty(presetCodes)) {
                stockQueryView.setStockCode(presetCodes);
            }
        }
        // Any screenId other than 2 or 0 keeps the layout's default texts.
        if (screenId == 2) {
            // Flag 8661 also reveals the tv_tip view and labels the input as a quantity ("数额")
            // instead of an amount.
            if (AppConfig.getFlag() == 8661) {
                rootView.findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
                amountLabel.setText("认购数额");
                amountInput.setHint("请输入认购数额");
            } else {
                amountLabel.setText("认购金额");
                amountInput.setHint("请输入认购金额");
            }
            submitButton.setText("认购");
        } else if (screenId == 0) {
            amountLabel.setText("申购金额");
            amountInput.setHint("请输入申购金额");
            submitButton.setText("申购");
        }
    }

    // =====================================================================
    //  基金信息查询
    // =====================================================================

    /**
     * 发送2939静态数据请求
     */
    private void requestStaticData() {
        // One 2939 packet carries the code as typed. The reply is parsed at 576 only when its
        // payload reports protocol 2939 and has bytes.
        this.staticDataRequest = new BatchRequest();
        this.staticDataRequest.setUrl("2939静态数据");
        PacketWriter writer = new PacketWriter(2939);
        writer.writeString(this.stockQueryView.getmEtCode().getText().toString());
        this.staticDataRequest.addPacket(writer);
        registRequestListener(this.staticDataRequest);
        sendRequest(this.staticDataRequest);
    }

    /**
     * 购买前的阅读提示，确认后进入下单确认
     */
    private void showPurchaseNotice() {
        // Only a confirm button is set, so the order path continues only by confirming: notice,
        // then order confirmation, then risk check or submission.
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getResources().getString(R.string.tishixinxi));
        dialog.setContentText("购买产品前，请您通过示例机构官网阅读基金合同、招募说明书、风险揭示书、产品公告等文件，并确认知悉产品的资料概要及存在的风险。");
        dialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                showConfirmDialog();
            }
        });
        dialog.showIn(getActivity());
    }

    /**
     * 下单确认对话框
     */
    private void showConfirmDialog() {
        String title;
        String nameLabel;
        if (screenId == 2) {
            title = "场内基金认购";
        } else {
            title = "场内基金申购";
        }
        if (screenId == 2) {
            nameLabel = "认购金额：";
        } else {
            nameLabel = "申购金额：";
        }
        String amountLabel;
        // Example: flag 8661 with screenId 2 gives "认购数额"; any other combination uses nameLabel.
        if (AppConfig.getFlag() == 8661 && screenId == 2) {
            amountLabel = "认购数额";
        } else {
            amountLabel = nameLabel;
        }
        DialogModel model = DialogModel.create();
        model.add("基金代码:", this.stockQueryView.getmEtCode().getText().toString());
        model.add("基金名称:", this.stockQueryView.getStockName());
        model.add(amountLabel, this.amountInput.getText().toString());
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(title);
        dialog.setListData(model.getTableList());
        String name1;
        if (screenId == 2) {
            name1 = "是否确定认购？";
        } else {
            name1 = "是否确定申购？";
        }
        dialog.setContentText(name1);
        dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // With risk testing on, the order continues from the 22028 reply (715). It also
                // continues on its timeout (564) or network exception (754). Otherwise it skips
                // straight to submitOrder without a channel.
                if (AppConfig.isSupportRiskTest()) {
                    sendRiskEvaluation();
                } else {
                    submitOrder(null);
                }
            }
        });
        dialog.setCancelButton("取消", null);
        dialog.showIn(getActivity());
    }

    /**
     * 发送功能号11104，查询可买回金额
     */
    public void requestFundStatus() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // Marks what is outstanding for handleTimeout and onBackPressed; handleResponse resets it
        // to -1 on any trade reply.
        pendingFunctionId = 11104;
        TradePacket p = TradeUtils.createPacket("11104");
        p.setString("1028", "0");
        p.setString("1234", "1");
        this.fundStatusRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(p.getData())});
        registRequestListener(this.fundStatusRequest);
        sendRequest(this.fundStatusRequest, false);
    }

    /**
     * 发送功能号11102，按基金代码查询账户信息
     */
    public void requestAccountInfo() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        pendingFunctionId = 11102;
        TradePacket p = TradeUtils.createPacket("11102");
        String name;
        // fundAccount is "0" until onStockSelected derives it from the code or the 11102 reply
        // supplies field 1003.
        if (fundAccount == null) {
            name = "0";
        } else {
            name = fundAccount;
        }
        p.setString("1003", name);
        // Uses the stockCode field (prefix already removed in onStockSelected), not the text box.
        p.setString("1036", stockCode);
        this.holdingsRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(p.getData())});
        registRequestListener(this.holdingsRequest);
        sendRequest(this.holdingsRequest, true);
    }

    /**
     * 发送功能号11110，查询限额信息
     */
    public void requestLimitQuery() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // Unlike the 11102, 11104 and 12018 senders, this one does not set pendingFunctionId, so
        // it has no effect on the timeout message.
        TradePacket p = TradeUtils.createPacket("11110");
        p.setString("1021", Functions.nonNull(this.marketCode));
        p.setString("1019", Functions.nonNull(this.shareholderAccount));
        String name;
        if (fundAccount == null) {
            name = "0";
        } else {
            name = fundAccount;
        }
        p.setString("1003", name);
        p.setString("1036", Functions.nonNull(this.stockCode));
        p.setString("1041", "");
        p.setString("1078", "0");
        p.setString("1247", "0");
        p.setString("1026", "5");
        this.limitQueryRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(p.getData())});
        registRequestListener(this.limitQueryRequest);
        sendRequest(this.limitQueryRequest, false);
    }

    /**
     * marketCode为"2"时显示限额行和分割线，否则隐藏
     */
    private void updateLimitVisibility() {
        // Only called from the holdings branch after marketCode was checked to equal "2", so on
        // that path the row always becomes visible. The hiding branch matches what clearForm does.
        if (this.marketCode.equals("2")) {
            this.limitRow.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            this.limitRow.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
    }

    /**
     * 发送功能号22028，风险测评查询
     */
    public void sendRiskEvaluation() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // Takes the code from the text box and the market from the last selected or looked-up
        // account; the reply is handled at 715.
        TradePacket p = TradeUtils.createPacket("22028");
        p.setString("1021", Functions.nonNull(this.marketCode));
        p.setString("1036", this.stockQueryView.getmEtCode().getText().toString());
        p.setString("1026", "1");
        p.setString("2315", "");
        this.riskEvalRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(p.getData())});
        registRequestListener(this.riskEvalRequest);
        sendRequest(this.riskEvalRequest, false);
    }

    // =====================================================================
    //  表单操作
    // =====================================================================

    /**
     * 完整清空表单
     */
    private void clearForm() {
        // Leaves marketCode, shareholderAccount, fundAccount and the dropdown selection as they
        // are, so they carry over until the next account lookup replaces them.
        this.stockQueryView.clearCode();
        this.amountInput.setText("");
        this.canBuyBackView.setText("");
        this.limitRow.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
    }

    /**
     * 仅清空金额
     */
    private void clearAmount() {
        // Used after resending from the 1208 prompt, where only the amount needs clearing.
        this.amountInput.setText("");
    }

    /**
     * 启用适当性检查时走适当性流程，否则直接提交委托
     */
    private void submitOrder(String channel) {
        // With new appropriateness on, the order goes through AppropriatenessFlow, which reports
        // back via onResult, onFailure or onError. Otherwise 12018 is sent directly, and the
        // channel argument is not forwarded, so field 6225 is omitted.
        if (AppConfig.isNewAppropriateness()) {
            // Flag 8675 always uses business type "12". The last argument pair encodes the mode:
            // "4" for screenId 2, "3" for anything else.
            if (AppConfig.getFlag() == 8675) {
                AppropriatenessFlow.getInstance().start(getActivity(), this, this.stockQueryView.getmEtCode().getText().toString(), this.marketCode, this.shareholderAccount, "12", this.screenId == 2 ? "4" : "3", "0");
                // The channel is set after start; the risk dialog path at 736 passes "1", and the
                // other callers pass null.
                AppropriatenessFlow.getInstance().setChannelType(channel);
                return;
            }
            String businessType;
            // Example: flag 8650 with specialFlag set and marketCode "3" gives "27", and
            // marketCode "2" gives "29". Without specialFlag, or under any other flag, the type is
            // "12".
            if (AppConfig.getFlag() == 8650 && specialFlag) {
                if (this.marketCode.equals("2")) {
                    businessType = "29";
                } else if (this.marketCode.equals("3")) {
                    businessType = "27";
                } else {
                    businessType = "12";
                }
            } else {
                businessType = "12";
            }
            AppropriatenessFlow.getInstance().start(getActivity(), this, this.stockQueryView.getmEtCode().getText().toString(), this.marketCode, this.shareholderAccount, businessType, this.screenId == 2 ? "4" : "3", "0");
            AppropriatenessFlow.getInstance().setChannelType(channel);
            return;
        }
        submitEntrust(null, (String) null);
    }

    /**
     * 发送功能号12018委托；sourcePacket不为空时重发原委托包
     */
    public void submitEntrust(TradePacket sourcePacket, String channel) {
        // Returns silently with no accounts or no login, leaving pendingFunctionId as it was.
        if (TradeUtils.accounts == null || TradeUtils.accounts.length == 0) {
            return;
        }
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket p;
        // Set before the packet is built, because the same value doubles as the function id string
        // "12018".
        pendingFunctionId = 12018;
        if (sourcePacket == null) {
            p = TradeUtils.createPacket(String.valueOf(pendingFunctionId));
            // The mode goes out as an integer, 2 or 0, taken from the arguments.
            p.setInt("1026", this.screenId);
            p.setString("1021", this.marketCode);
            p.setString("1019", this.shareholderAccount);
            String name;
            if (fundAccount == null) {
                name = "0";
            } else {
                name = fundAccount;
            }
            p.setString("1003", name);
            p.setString("1036", this.stockQueryView.getmEtCode().getText().toString());
            p.setString("1041", "");
            p.setString("1396", "1");
            p.setString("1515", "0");
            // The amount is sent as raw text; the click handler only checked that it was not
            // empty.
            p.setString("1040", this.amountInput.getText().toString());
            if (channel != null) {
                p.setString("6225", channel);
            }
        } else {
            // The resend path reuses the packet kept as the previous request's tag (see 683).
            // Under flag 8647, each resend adds one to 1396, for example "1" to "2" and then "3".
            // Other flags set 1396 to "0" and 1515 to "1".
            p = sourcePacket;
            if (AppConfig.getFlag() == 8647) {
                p.setString("1396", String.valueOf(Integer.parseInt(p.getField("1396")) + 1));
            } else {
                p.setString("1396", "0");
                p.setString("1515", "1");
            }
        }
        this.entrustRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(p.getData())});
        // The tag keeps the exact packet so the 1208 confirmation can resend it unchanged apart
        // from the counters.
        this.entrustRequest.setTag(p);
        registRequestListener(this.entrustRequest);
        sendRequest(this.entrustRequest, true);
        // The form is cleared as soon as the order is sent, before any reply; the confirm dialog
        // already captured what the user saw.
        clearForm();
    }

    // =====================================================================
    //  辅助方法
    // =====================================================================

    /**
     * 在UI线程显示提示
     */
    private void showMessageOnUi(final String message) {
        // Posts to the UI thread so handleTimeout can report through it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(message);
            }
        });
    }

    /**
     * 跳过两个字符串后读取类型值，为11时置位specialFlag
     */
    private void parseSpecialFlag(byte[] data) {
        // Skips two strings, then reads one byte. specialFlag becomes true only when that byte is
        // 11, and any other value clears a flag set by an earlier reply. submitOrder reads it
        // under flag 8650.
        PacketReader reader = new PacketReader(data);
        reader.readString();
        reader.readString();
        int[] obj = new int[8];
        obj[0] = reader.readByte();
        this.specialFlag = 11 == obj[0];
    }

    // =====================================================================
    //  生命周期与网络回调
    // =====================================================================

    @Override
    public void onResume() {
        super.onResume();
        // Only acts when this fragment is the flow's current listener; resuming while the flow is
        // navigating tells it to take the next step.
        if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCurrentListener(this)) {
            if (AppropriatenessFlow.getInstance().isNavigating()) {
                AppropriatenessFlow.getInstance().proceedNext();
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // Only a pending 12018 produces a message, because the order may have reached the server.
        // A risk-check timeout then proceeds as if no risk was found.
        getLoadingDialog().dismiss();
        if (pendingFunctionId == 12018) {
            showMessageOnUi("请求超时，请查看转账查询，确认是否成功提交 ");
        }
        pendingFunctionId = -1;
        if (request == this.riskEvalRequest) {
            submitOrder(null);
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Routing compares request identity, so a reply to an older request of the same kind that
        // was replaced matches none of the fields and falls into the trade branch.
        super.handleResponse(request, response);
        if (request == this.staticDataRequest) {
            ResponsePacket.Payload data = ((ResponsePacket) response).getPayload();
            if (data != null) {
                byte[] bytes = data.data;
                if (bytes != null && bytes.length > 0 && data.protocol == 2939) {
                    parseSpecialFlag(bytes);
                }
            }
        } else if (request == this.riskCheckRequest) {
            // Expects a JSON array whose first element holds data.fxts[0] with flag_id and info.
            // Any parse failure is only logged, and no dialog appears.
            String strnew = new String(((RawResponse) response).getData());
            try {
                JSONObject md = new JSONArray(strnew).getJSONObject(0).getJSONObject("data");
                JSONArray msg = md.getJSONArray("fxts");
                JSONObject fxts = msg.getJSONObject(0);
                String flagId = fxts.getString("flag_id");
                String info = fxts.getString("info");
                AgreementDialog agreementDialog = new AgreementDialog();
                agreementDialog.setTitle(flagId);
                agreementDialog.setContentText(info);
                agreementDialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        // Confirming starts the flow with fixed business type "12", whatever the
                        // flag or specialFlag.
                        AppropriatenessFlow.getInstance().start(getActivity(), FundSubscribeFragment.this, stockQueryView.getmEtCode().getText().toString(), marketCode, shareholderAccount, "12", screenId == 2 ? "4" : "3", "0");
                    }
                });
                agreementDialog.setCancelButton("取消", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        clearForm();
                    }
                });
                agreementDialog.showIn(getActivity());
            } catch (Exception ex) {
                Functions.logException(ex);
            }
        } else {
            // Every other request is treated as a trade request, and any reply here clears the
            // pending marker.
            this.pendingFunctionId = -1;
            CryptoPacket packet = ((TradeResponse2) response).getPacket();
            // A reply without a packet only warns for the order request, since only that one may
            // have been executed.
            if (packet == null) {
                if (request == this.entrustRequest) {
                    showMessage("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
                }
                return;
            }
            // Accounts are scanned from last to first for rows whose type equals the reply's 1021.
            // A row whose third column is "1" wins and stops the scan; otherwise the lowest-index
            // match wins. Example: rows [1,A],[1,B,"1"],[2,C] with reply "1" pick B; without the
            // "1" on B they pick A. If nothing matches, the previous selection stays.
            if (request == this.holdingsRequest) {
                TradePacket holdingsPacket = TradePacket.parse(packet.getPayload());
                int firstPosition = 0;
                if (holdingsPacket.isSuccess() && holdingsPacket.getRowCount() > 0) {
                    String errorNo = holdingsPacket.getString(0, "1021");
                    for (int i = TradeUtils.accounts.length - 1; i >= 0; i--) {
                        if (TradeUtils.accounts[i][0].equals(errorNo)) {
                            String actIdentity = TradeUtils.accounts[i][2];
                            if (actIdentity != null && actIdentity.equals("1")) {
                                this.marketCode = TradeUtils.accounts[i][0];
                                this.shareholderAccount = TradeUtils.accounts[i][1];
                                break;
                            }
                            this.marketCode = TradeUtils.accounts[i][0];
                            this.shareholderAccount = TradeUtils.accounts[i][1];
                        }
                    }
                    // Selects the first dropdown entry containing both the account and its type
                    // name; if none matches, the dropdown keeps its selection.
                    ArrayList<String> accounts = accountDropDown.getDataList();
                    while (true) {
                        if (firstPosition >= accounts.size()) {
                            break;
                        }
                        if (accounts.get(firstPosition).contains(shareholderAccount) && accounts.get(firstPosition).contains(TradeUtils.getAccountTypeName(marketCode))) {
                            accountDropDown.setDataList(accounts, firstPosition, true);
                            break;
                        }
                        firstPosition++;
                    }
                    // Replaces fundAccount for the following 11104, 11110 and 12018 requests.
                    this.fundAccount = holdingsPacket.getString(0, "1003");
                    stockQueryView.setStockName(holdingsPacket.getStringOrDefault(0, "1037", ""));
                }
                // Runs even when the lookup failed or returned no rows, and overwrites
                // pendingFunctionId with 11104.
                requestFundStatus();
                if (AppConfig.getFlag() == 8661 && Functions.nonNull(this.marketCode).equals("2")) {
                    updateLimitVisibility();
                    requestLimitQuery();
                }
                if (AppConfig.getFlag() == 8650) {
                    requestStaticData();
                }
            } else if (request == this.fundStatusRequest) {
                // Uses the first row whose 1415 is "1", or row 0 if none. For example, rows with
                // 1415 "0","1","1" show row 1's 1078.
                TradePacket statusPacket = TradePacket.parse(packet.getPayload());
                int len = statusPacket.getRowCount();
                int rid = 0;
                if (len > 0) {
                    for (int i2 = 0; i2 < len; i2++) {
                        String canBuyBack = statusPacket.getString(i2, "1415");
                        if (canBuyBack != null && canBuyBack.equals("1")) {
                            rid = i2;
                            break;
                        }
                    }
                }
                if (statusPacket.isSuccess() && statusPacket.getRowCount() > 0) {
                    this.canBuyBackView.setText(statusPacket.getString(rid, "1078"));
                }
            } else if (request == this.entrustRequest) {
                TradePacket ref = TradePacket.parse(packet.getPayload());
                // A non-empty 1208 asks the user to confirm a resend. Confirming calls
                // submitEntrust with the tagged packet, and return skips the clearForm below.
                // Otherwise the contract number 1042 is shown if present. Read errors are
                // swallowed and the form is still cleared.
                if (ref.isSuccess()) {
                    try {
                        String message = ref.getString(0, "1208");
                        String data2 = ref.getString(0, "1042");
                        if (!TextUtils.isEmpty(message)) {
                            ConfirmDialog cd = new ConfirmDialog();
                            cd.setTitle("提示信息");
                            cd.setContentText(message);
                            cd.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onListener() {
                                    submitEntrust((TradePacket) request.getTag(), null);
                                    clearAmount();
                                }
                            });
                            cd.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onListener() {
                                }
                            });
                            cd.setDismissListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onListener() {
                                }
                            });
                            cd.showIn(getActivity());
                            return;
                        }
                        if (data2 != null) {
                            showResultDialog("委托请求提交成功。合同号为：" + data2, true);
                        }
                    } catch (Exception ex2) {
                    }
                    clearForm();
                } else {
                    // On failure, field 6274 and the whole reply go to the shared error dialog.
                    TradeUtils.showErrorDialog(ref.getField("6274"), getActivity(), ref);
                    clearForm();
                }
            } else if (request == this.limitQueryRequest) {
                TradePacket limitReci = TradePacket.parse(packet.getPayload());
                if (limitReci.isSuccess()) {
                    // Shows 1061 from the first row, or empty if it is missing.
                    this.limitInput.setText(limitReci.getStringOrDefault(0, "1061", ""));
                }
            } else if (request == this.riskEvalRequest) {
                // Under flag 8635, any grade except "5", including an empty one, counts as risky;
                // other flags treat only "2" as risky. Example: grade "3" is risky under 8635 and
                // goes straight to submitOrder elsewhere. A failed reply ends the order here.
                TradePacket riskRece = TradePacket.parse(packet.getPayload());
                if (riskRece.isSuccess()) {
                    String riskGrade = riskRece.getString(0, "6001");
                    String riskFlag = Functions.nonNull(riskGrade);
                    boolean isRisk = false;
                    if (AppConfig.getFlag() == 8635) {
                        if (!"5".equals(riskFlag)) {
                            isRisk = true;
                        }
                    } else if ("2".equals(riskFlag)) {
                        isRisk = true;
                    }
                    if (isRisk) {
                        // Created once on first need and then reused for later orders.
                        if (this.riskDialog == null) {
                            this.riskDialog = new LofFundDetailsDialog(getActivity());
                        }
                        this.riskDialog.showDetailsDialog(stockQueryView.getStockName(), stockQueryView.getmEtCode().getText().toString(), new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onListener() {
                                // Seeds the flow with the fund's details and the stored risk
                                // level, then submits with channel "1", which submitOrder passes
                                // to the flow.
                                AppropriatenessFlow.getInstance().startWithFields(stockQueryView.getmEtCode().getText().toString(), stockQueryView.getStockName(), "12", screenId == 2 ? "4" : "3", marketCode, TradeConstants.riskLevel, TradeConstants.riskLevelName);
                                submitOrder("1");
                            }
                        });
                        return;
                    }
                    submitOrder(null);
                }
            }
        }
    }

    /**
     * 风险测评请求异常时直接进入下单流程
     */
    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        // A network error on the risk check continues the order as if no risk was found; other
        // requests get only the base handling.
        if (request == this.riskEvalRequest) {
            submitOrder(null);
        }
    }

    /**
     * 适当性检查因网络或接口异常中断
     */
    @Override
    public void onFailure() {
        // The form is kept, so the user can retry without re-entering anything.
        showMessage("网络或接口异常，适当性检查中断");
    }

    /**
     * 委托请求未返回时提示用户查看委托查询
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Backing out while the order reply is still pending reminds the user to check the order
        // query, since the order may already be placed.
        if (this.pendingFunctionId == 12018) {
            showResultDialog("委托请求已发送，请查看委托查询，确认是否成功提交 ", true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The view may not exist yet if the visibility hint changes before onCreateView, hence the
        // null check.
        if (!getUserVisibleHint() && this.stockQueryView != null) {
            this.stockQueryView.dismissPopup();
        }
    }

    // =====================================================================
    //  TradeStockFuzzyQueryListener 实现
    // =====================================================================

    @Override
    public void onCodeTextChanged(CharSequence s) {
    }

    /**
     * 清空基金代码时重置可买回显示和适当性流程
     */
    @Override
    public void onCodeCleared() {
        // Resets the flow so the next code starts a new check; the stockCode field keeps its last
        // value.
        this.canBuyBackView.setText("");
        AppropriatenessFlow.getInstance().reset();
    }

    @Override
    public void onStockSelected(StockSelection stockInfo, boolean fromSuggestion) {
        // fundAccount takes the first two characters of the raw code when it is longer than 2. For
        // example, an 8-character code gives its 2-character head; a code of 2 characters or fewer
        // keeps the old fundAccount.
        this.stockCode = Functions.removeMarketPrefix(stockInfo.getCode());
        if (stockInfo.getCode().length() > 2) {
            this.fundAccount = stockInfo.getCode().substring(0, 2);
        }
        requestAccountInfo();
    }

    @Override
    public void onQueryCode(final String stockCode) {
        // Uses the code as given and leaves fundAccount unchanged before the lookup.
        this.stockCode = stockCode;
        requestAccountInfo();
    }

    // =====================================================================
    //  FlowListener 实现
    // =====================================================================

    @Override
    public void onResult(String resultCode) {
        // The flow's result code becomes field 6225 of a new packet built from the current form.
        submitEntrust(null, resultCode);
    }

    @Override
    public void onError(String errorMsg) {
        // A null message clears the form without showing anything.
        if (errorMsg != null) {
            showMessage(errorMsg);
        }
        clearForm();
    }

}
