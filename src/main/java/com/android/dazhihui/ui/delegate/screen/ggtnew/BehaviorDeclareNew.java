/*
 * Runs a form for declaring a Hong Kong stock connect corporate action. init finds the views,
 * fills them from the launching intent's extras, wires the listeners, then sends a stock-info
 * query. Shareholder accounts come from the GgtTradeMenu lists for market 17 or 21. Each spinner
 * position is used directly as an index into accountData or submitTypeCodes, so those arrays must
 * stay aligned with the lists shown. Pressing OK validates the input and shows a confirmation
 * dialog; only confirming sends function 12772. handleResponse tells the query reply from the
 * submit reply by comparing request objects.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 港股通公司行为申报
 */
public class BehaviorDeclareNew extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

    private Button okButton;

    private String stockCode;// 证券代码
    private String stockName;// 证券名称
    private String behaviorCode; // 公司行为代码

    private DzhHeader header;

    private DropDownEditTextView accountSpinner;// 股东账号下拉框
    private DropDownEditTextView declareTypeSpinner;// 申报类型下拉框
    private EditText declareNumEdit;// 申报数量输入框
    private EditText behaviorCodeEdit; // 公司行为代码输入框

    private LinearLayout declareNumLayout;// 申报数量整行
    private TableLayout autoTable;

    private String bussType;
    /**
     * Maps field codes to values of the record passed in through the FieldMap extra; each entry of
     * fields is looked up here to fill the value column of autoTable.
     */
    private Hashtable<String, String> keyMap;
    /**
     * Row labels for autoTable; fields is read with the same index, so it needs at least as many
     * entries.
     */
    private String[] headers;
    private String[] fields;

    /**
     * Display names parallel to bussTypeCodes; confirmSubmit shows the name at the index where
     * bussType matches, and initData may rewrite both arrays when shShzType is 1.
     */
    private String[] typeNames = {"H63-公司收购", "H64-公开招股", "H65-供股行权",
            "H66-红利现金选择权"};// 业务类型（申报类型）
    /**
     * Labels parallel to submitTypeCodes; code "2" is the query mode, which hides the quantity row
     * and sends no quantity.
     */
    private String[] submitTypeNames = {"申报", "查询"};
    private String[] bussTypeCodes = {"H63", "H64", "H65", "H66"};// 业务类型代码
    private String[] submitTypeCodes = {"0", "2"};

    /**
     * Rows read as account type, account number and default flag; row i is also position i in
     * accountSpinner. Null when the menu has no list for the market.
     */
    private String[][] accountData;

    /**
     * Both requests are kept so handleResponse can match replies by identity; each send replaces
     * the stored object.
     */
    private TradeRequest submitRequest;
    private TradeRequest queryRequest;

    private int shShzType;// 沪深港类型标志，0则为沪港通，1为深港通

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.behaviordeclare_mainmenu_upbar);
        header.setup(this, this);
        accountSpinner = (DropDownEditTextView) findViewById(R.id.behavior_sp_account);
        declareTypeSpinner = (DropDownEditTextView) findViewById(R.id.behavior_declare_type);
        declareNumEdit = (EditText) findViewById(R.id.behavior_declareNum);
        declareNumLayout = (LinearLayout) findViewById(R.id.behavior_declareNumLayout);
        behaviorCodeEdit = (EditText) findViewById(R.id.et_behavior_code);
        autoTable = (TableLayout) findViewById(R.id.auto_table);
        okButton = (Button) findViewById(R.id.behavior_ok);
    }

    private void initData() {
        accountSpinner.setEditable(false);
        declareTypeSpinner.setEditable(false);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            stockCode = extras.getString("code");
            stockName = extras.getString("name");
            behaviorCode = extras.getString("behaviorCode");
            // The keymap extra is cast to FieldMap and unwrapped into a Hashtable of field code to
            // value.
            keyMap = ((FieldMap) extras.get("keymap")).getFields();
            headers = extras.getStringArray("headers");
            fields = extras.getStringArray("fields");
            bussType = extras.getString("bussType");
            shShzType = extras.getInt("sh_sz_type");
        }

        // A behavior code passed in is shown and made unfocusable, so the user cannot edit it;
        // without one, the user must type it.
        if (!TextUtils.isEmpty(behaviorCode)) {
            behaviorCodeEdit.setText(behaviorCode);
            behaviorCodeEdit.setFocusable(false);
        }

        // 获取股东账号
        accountData = getAccounts(shShzType);
        if (AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8626 || AppConfig.getFlag() == 8659 || AppConfig.getFlag() == 8646) {
            submitTypeNames = new String[]{"申报", "查询"};
            submitTypeCodes = new String[]{"0", "2"};
        }
        // Shenzhen connect rewrites the business-type tables. With GtFlag 10 or 11, the four slots
        // become H63, H65, H66, H64 with matching names. Otherwise only three types remain, so a
        // bussType of H64 finds no match and confirmSubmit falls back to index 0.
        if (shShzType == 1) {
            // 深港通业务
            if (AppConfig.getGtFlag() == 10 || AppConfig.getGtFlag() == 11) {
                typeNames[0] = "收购保管";
                typeNames[1] = "供股申报业务";
                typeNames[2] = "红利选择权申报";
                typeNames[3] = "公开配售申报业务 ";
                //申报栏目 业务类型 后台码 H63-收购保管 H65-配股认购 H66-红利选择  H64 公开配售申报业务
                bussTypeCodes[0] = "H63";
                bussTypeCodes[1] = "H65";
                bussTypeCodes[2] = "H66";
                bussTypeCodes[3] = "H64";
            } else {
                typeNames = new String[]{"收购保管", "配股认购", "红利选择权申报"};
                bussTypeCodes = new String[]{"H63", "H65", "H66"};
            }
        }
        // If the account lists are not built yet, the menu items are classified once and read
        // again; the result can still be null, which leaves the spinner empty.
        if (accountData == null) {
            // 没有股东账号时先对菜单重新分类再获取
            GgtTradeMenu.classifyMenuItems();
            accountData = getAccounts(shShzType);
        }
        if (accountData != null) {
            List<String> accountList = new ArrayList<String>();
            for (int i = 0; i < accountData.length; i++) {
                // Each entry is the type name from TradeUtils, a space, then the account number,
                // so the spinner order matches accountData rows.
                accountList.add(TradeUtils.getAccountTypeName(accountData[i][0]) + " " + accountData[i][1]);
            }
            accountSpinner.setDataList(accountList, 0, true);
        } else {
            accountSpinner.setDataList(new ArrayList<String>(), 0, true);
        }

        List<String> submitTypeList = new ArrayList<String>();
        for (int i = 0; i < submitTypeNames.length; i++) {
            submitTypeList.add(submitTypeNames[i]);
        }
        declareTypeSpinner.setDataList(submitTypeList, 0, true);

        // One TableRow per header, holding a label cell and a value cell; both cells have width 0
        // and weight 1, so the two columns split the row evenly.
        TableRow[] horizontal = new TableRow[headers.length];
        CustomTextView[] fieldVertical = new CustomTextView[headers.length];
        CustomTextView[] resultVertical = new CustomTextView[headers.length];
        for (int i = 0; i < headers.length; i++) {
            horizontal[i] = new TableRow(this);
            horizontal[i].setGravity(Gravity.CENTER);

            fieldVertical[i] = new CustomTextView(this);
            fieldVertical[i].setWidth(0);
            fieldVertical[i].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            fieldVertical[i].setTextColor(0xff6478b5);
            fieldVertical[i].setGravity(Gravity.LEFT);
            fieldVertical[i].setMaxSize(50);
            fieldVertical[i].setPadding(50, 5, 10, 5);
            horizontal[i].addView(fieldVertical[i]);
            fieldVertical[i].setText(headers[i]);

            resultVertical[i] = new CustomTextView(this);
            resultVertical[i].setWidth(0);
            resultVertical[i].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            resultVertical[i].setTextColor(getResources().getColor(R.color.black));
            resultVertical[i].setGravity(Gravity.LEFT);
            resultVertical[i].setMaxSize(50);
            resultVertical[i].setPadding(50, 5, 50, 5);
            horizontal[i].addView(resultVertical[i]);
            // The value is fetched by field code, formatted by TradeUtils for that field, then
            // converted to display text.
            String result = keyMap.get(fields[i]);
            result = TradeUtils.formatValue(fields[i], result);
            result = Functions.toDisplayText(result);
            resultVertical[i].setText(result);
            autoTable.addView(horizontal[i]);
        }
    }

    private void initListeners() {
        // 申报类型下拉框监听
        declareTypeSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {

            @Override
            public void onItemChange(String item, int position) {
                // The position indexes submitTypeCodes directly: code "2" (query) hides the
                // quantity row, and any other code shows it.
                int selectIndex = position;
                if (item == null) {
                    return;
                }
                if (submitTypeCodes[selectIndex].equals("2")) {// 查询
                    declareNumLayout.setVisibility(View.GONE);
                } else {
                    declareNumLayout.setVisibility(View.VISIBLE);
                }
            }

        });

        // 申报按钮响应
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSubmit();
            }
        });
    }

    /**
     * Builds and sends function 12772 from the current selections. It runs from the confirm
     * dialog, after confirmSubmit has checked quantity, behavior code and accounts. The early
     * return still guards the accountData reads below.
     */
    private void submitEntrust() {// 申报委托
        if (accountData == null || accountData.length == 0) {
            return;
        }
        String declareNum = "";
        // In query mode the quantity is sent as an empty string, even if the hidden field still
        // holds text.
        if (!submitTypeCodes[declareTypeSpinner.getSelectedItemPosition()].equals("2")) {
            declareNum = declareNumEdit.getText().toString();
        }
        String stockCode = this.stockCode;
        TradePacket tp = TradeUtils.createPacket("12772");
        // Account type and number both come from the accountData row at the account spinner's
        // position.
        tp.setField("1021", accountData[accountSpinner.getSelectedItemPosition()][0]);
        tp.setField("1019", accountData[accountSpinner.getSelectedItemPosition()][1]);
        tp.setField("1036", stockCode);
        tp.setField("6034", behaviorCodeEdit.getText().toString());
        tp.setField("1738", bussType);
        tp.setField("6035", submitTypeCodes[declareTypeSpinner.getSelectedItemPosition()]);// 申报类型
        tp.setField("6036", declareNum);// 申报数量
        tp.setField("2315", "3");
        tp.setField("1800", "");
        // Adds field 6738 holding the market flag, 0 or 1.
        addMarketType(shShzType, tp);
        CryptoPacket cp = new CryptoPacket(tp.toBytes());
        CryptoPacket[] cryptoRequest = new CryptoPacket[]{cp};
        submitRequest = new TradeRequest(cryptoRequest);
        // The request is registered before sending so the reply reaches handleResponse, where it
        // is matched against submitRequest.
        registRequestListener(submitRequest);
        sendRequest(submitRequest);
    }

    /**
     * 确认申报界面
     */
    private void confirmSubmit() {
        // Checks run in order: quantity (only when not querying), then behavior code, then
        // accounts. The first failure shows a toast and stops.
        if (!submitTypeCodes[declareTypeSpinner.getSelectedItemPosition()].equals("2")) {
            if (declareNumEdit.getText().toString().equals("")) {
                showShortToast("请输入申报数量。");
                return;
            }
        }

        if (TextUtils.isEmpty(behaviorCodeEdit.getText().toString())) {
            showShortToast("请输入公司行为代码。");
            return;
        }

        if (accountData == null || accountData.length == 0) {
            showShortToast("没有股东账号，无法完成委托。");
            return;
        }
        // 获取业务类型选择索引
        int index = 0;
        // Looks up the display name for bussType; with no match, index stays 0. For example, H64
        // on a three-type Shenzhen screen shows "收购保管".
        for (int i = 0; i < bussTypeCodes.length; i++) {
            if (bussTypeCodes[i].equals(bussType)) {
                index = i;
                break;
            }
        }
        DialogModel dialogModel = DialogModel.create();
        if (accountData != null) {
            dialogModel.add("股东账号:", accountData[accountSpinner.getSelectedItemPosition()][1]);
        }
        dialogModel.add("证券代码:", stockCode);// 证券代码
        dialogModel.add("证券名称:", stockName);// 证券名称
        dialogModel.add("业务类型:", typeNames[index]);// 业务类型
        dialogModel.add("申报类型:", submitTypeNames[declareTypeSpinner.getSelectedItemPosition()]);// 申报类型
        dialogModel.add("公司行为代码:", behaviorCodeEdit.getText().toString());
        if (!submitTypeCodes[declareTypeSpinner.getSelectedItemPosition()].equals("2")) {
            dialogModel.add("申报数量:", declareNumEdit.getText().toString());
        }
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("委托确认");
        confirmDialog.setListData(dialogModel.getTableList());
        confirmDialog.setContentText("是否确认申报？");
        // Only the confirm button sends the request; the cancel button has no listener and just
        // closes the dialog.
        confirmDialog.setConfirmButton("确认", new ConfirmDialog.ConfirmListener() {

            @Override
            public void onListener() {
                submitEntrust();
            }
        });
        confirmDialog.setCancelButton("取消", null);
        confirmDialog.showIn(BehaviorDeclareNew.this);
    }

    @Override
    public boolean OnChildClick(View view) {
        // Header children carry their action as an Integer tag; TAG_BACK closes the screen, and
        // false is returned in every case.
        int id = (Integer) view.getTag();
        switch (id) {
            case DzhHeader.TAG_BACK: {// 返回按钮
                finish();
            }
            break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // Flag 8615 gets a different title text; style 40 and this listener are set for every
        // flag.
        String title = AppConfig.getFlag() == 8615 ? "公司通知信息" : "公司行为申报";
        config.style = 40;
        config.title = title;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhheader) {
        header = dzhheader;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // The response is cast to TradeResponse2; if checkConnected returns false, handling stops
        // before either branch.
        CryptoPacket cp = ((TradeResponse2) response).getTradePack();
        if (!CryptoPacket.checkConnected(cp, this)) {
            return;
        }
        if (request == queryRequest) {
            // 查询股东和名称
            TradePacket tp = TradePacket.parse(cp.getPayload());
            tp.isSuccess();
            // With no rows, stockName and the account selection stay as they were.
            if (tp.getRowCount() == 0) {
                return;
            }
            // The returned name is used only when no name came in the extras.
            if (TextUtils.isEmpty(stockName)) {
                stockName = tp.getString(0, "1037"); // 证券名称
            }
            // Field 1021 of the first row is the account type used below to pick a matching
            // account.
            String type = tp.getString(0, "1021"); //帐号类别
            if (type == null) {
                return;
            }
            if (accountData == null || accountData.length == 0) {
                return;
            }
            // First pass: each row of the matching type moves the selection to that row, and the
            // loop stops at a row whose default flag is "1". If none is flagged, the selection
            // ends on the last matching row.
            int count = accountData.length;
            boolean findDefault = false;
            for (int i = 0; i < count; i++) {
                if (accountData[i][0].equals(type)) {
                    String defaultFlag = accountData[i][2];
                    if (defaultFlag != null && defaultFlag.equals("1")) {
                        accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                        findDefault = true;
                        break;
                    } else {
                        accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                    }
                }
            }
            // Without a flagged default, this pass reselects the first matching row. For example,
            // with types A, B, B, no flags and type B, the first pass ends at 2 and this pass sets
            // 1.
            if (!findDefault) {
                for (int i = 0; i < count; i++) {
                    if (accountData[i][0].equals(type)) {
                        accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                        break;
                    }
                }
            }

        } else if (request == submitRequest) {
            // On failure the server message is shown and the screen stays open.
            TradePacket tp = TradePacket.parse(cp.getPayload());
            boolean result = tp.isSuccess();
            if (!result) {
                promptTrade(tp.getMessage());
                return;
            }
            // Field 1208 is preferred and shown on its own; otherwise field 1042 is shown as the
            // order number. Either dialog closes the screen on confirm, and with neither field
            // nothing is shown.
            String orderNo = tp.getString(0, "1208");
            String wtbh = tp.getString(0, "1042");
            if (orderNo != null) {
                showMessageDialog("" + orderNo, new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onListener() {
                        finish();
                    }
                });
            } else if (wtbh != null) {
                showMessageDialog("委托成功，委托编号：" + wtbh + "。", new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onListener() {
                        finish();
                    }
                });
            }
        }

    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Order matters: views must exist before initData fills them, and initData sets stockCode
        // and shShzType, which the query reads.
        super.init(savedInstanceState);
        setContentView(R.layout.hgt_behaviordeclare_layout_new);
        initViews();
        initData();
        initListeners();
        requestStockInfo(false);
    }

    private void requestStockInfo(Boolean flag) {
        // Without a stock code, no query is sent, so the name and account preselection are left
        // untouched.
        if (stockCode == null) {
            return;
        }
        // Exchange type is 17 by default and 21 when shShzType is 1; it is sent alongside the
        // market flag in field 6738.
        String exchangeType = "17";
        if (shShzType == 1) {
            exchangeType = "21";
        }
        TradePacket tp = TradeUtils.createPacket("12670");
        tp.setField("1036", stockCode);
        tp.setField("1021", exchangeType);// 交易所类别
        tp.setField("2315", "3");
        addMarketType(shShzType, tp);

        CryptoPacket cp = new CryptoPacket(tp.toBytes());
        CryptoPacket[] cryptoRequest = new CryptoPacket[]{cp};
        queryRequest = new TradeRequest(cryptoRequest);
        registRequestListener(queryRequest);
        sendRequest(queryRequest);
    }

    /** 按沪港通(0)、深港通(1)取股东账号：市场类别为17或21的交易菜单项 */
    private String[][] getAccounts(int type) {
        return type == 1 ? GgtTradeMenu.type21Items : GgtTradeMenu.type17Items;
    }

    /** 字段6738：沪港通为0，深港通为1 */
    private void addMarketType(int type, TradePacket packet) {
        packet.putInt("6738", type);
    }
}
