/*
 * Lists institutions and sends an account-opening request for the one picked in the spinner. init
 * calls queryInstitutions once with queryType "2". That reply fills jgdmArray and the spinner,
 * switches queryType to "1" and queries again; that reply and every later one fill the paged
 * table. The add button sends request 12900 for jgdmArray[addIndex], and mIsTimeout refuses a
 * second send until a reply, timeout or network error clears it. A successful reply whose 1580 is
 * 0 asks for confirmation and then opens RiskEvaluationNew. mark_type comes from the launching
 * intent and selects the 1026 value on both requests and the title text.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.delegate.service.TradeAccount;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.ui.screen.LookFace;

import java.util.ArrayList;
import java.util.List;

public class OtcInstitutionGuoSheng extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    /**
     * Kept so handleResponse, handleTimeout and netException can recognise the account-opening
     * reply by reference.
     */
    private TradeRequest openAccountRequest;
    /**
     * Replaced on every query, so only the reply to the newest query matches in handleResponse.
     */
    private TradeRequest queryRequest;
    /**
     * Column titles and their response field ids come from lookupCodeLists("12899"). Index j of
     * headerNames belongs to index j of fields.
     */
    private String[] headerNames;
    private String[] fields;

    private EditText khdmEdit;
    private EditText zczhEdit;
    private TableLayoutGroup tableLayoutGroup;
    private Spinner jgmcSpinner;
    private Button addButton;
    private Button button_cancel;

    /**
     * Row offset of the page being requested. It is sent as 1206 and passed to refreshData so the
     * returned rows land at that offset.
     */
    private int startPosition = 0;
    protected int recordCount = 0;
    /**
     * Total row count read from reply header 1289. loadingDown stops requesting once the first
     * index reaches it.
     */
    protected int mTotalCount = 0;

    private int mReqType;
    /**
     * "2" makes the reply fill the spinner and "1" makes it fill the table. It becomes "1" after
     * the first reply and is never set back, so later refreshes do not reload the spinner.
     */
    private String queryType = "2";
    /**
     * Institution codes from field 6110, in the same order as the spinner names. It stays null
     * until a list reply brings at least one row.
     */
    private String[] jgdmArray;
    /**
     * Spinner position from the last selection event; it stays 0 until the spinner reports one.
     */
    private int addIndex = 0;
    private boolean mark_type = false;
    private DzhHeader mHeader;
    /**
     * True while an account-opening request is in flight, so repeated taps on the add button send
     * nothing.
     */
    private boolean mIsTimeout = false;


    // 外部调用startActivity时传值
    private void readIntent() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, mark_type stays false and requests carry 1026 "2".
        if (bundle != null) {
            this.mark_type = bundle.getBoolean("mark_type", false);
        }
    }

    private void initUI() {
        (mHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar)).setOnHeaderButtonClickListener(this);
        mHeader.setup(this, this);
        khdmEdit = (EditText) findViewById(R.id.et_khdm);
        // Both edit fields are prefilled with the logged-in trade account. This assumes a trade
        // login is open, so getCurrentAccount is not null.
        TradeAccount quote = TradeManager.getInstance().getCurrentAccount();
        khdmEdit.setText(quote.getAccount());
        zczhEdit = (EditText) findViewById(R.id.et_zczh);
        zczhEdit.setText(quote.getAccount());
        jgmcSpinner = (Spinner) findViewById(R.id.sp_djjg);
        jgmcSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The spinner position equals the index into jgdmArray, because codes and names
                // are built in one loop in handleResponse.
                addIndex = arg2;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        addButton = (Button) findViewById(R.id.btn_add);
        button_cancel = (Button) findViewById(R.id.btn_cancel);
    }

    private void initTable() {
        tableLayoutGroup = (TableLayoutGroup) findViewById(R.id.institutionstable_tableLayout);
        // 表格数据准备
        String[][] temp = StockRequestFields.lookupCodeLists("12899");
        headerNames = temp[0];
        fields = temp[1];
        tableLayoutGroup.setHeaderColumn(headerNames);
        tableLayoutGroup.setPullDownLoading(false);
        tableLayoutGroup.setColumnClickable(null);
        tableLayoutGroup.setContinuousLoading(true);
        tableLayoutGroup.setHeaderBackgroundColor(getResources().getColor(R.color.list_backgroud_color));
        tableLayoutGroup.setDrawHeaderSeparateLine(false);
        tableLayoutGroup.setHeaderTextColor(getResources().getColor(R.color.list_header_text_color));
        tableLayoutGroup.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayoutGroup.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        tableLayoutGroup.setLeftPadding(25);
        tableLayoutGroup.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayoutGroup.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
    }

    private void bindControl() {
        addButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // jgdmArray is null until a list reply with rows arrives. A code stored as an
                // empty string, from a missing 6110, passes this check.
                if (jgdmArray == null || jgdmArray[addIndex] == null) {
                    promptTrade("登记机构参数为空！");
                    return;
                }
                submitOpenAccount();
            }
        });
        button_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        tableLayoutGroup.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            public void loadingUp() {
                // Pull-to-refresh reloads from position 0. mReqType records whether the load was a
                // refresh (20) or a next-page load (10); the request sends startPosition as 1206.
                mReqType = 20;
                startPosition = 0;
                queryInstitutions();
            }

            public void loadingDown(int firstIndex) {
                // A first index at or past the reported total means there are no further pages, so
                // only the loading state is closed.
                if (firstIndex >= mTotalCount) {
                    tableLayoutGroup.finishLoading();
                } else {
                    mReqType = 10;
                    startPosition = firstIndex;
                    queryInstitutions();
                }
            }
        });

        // TableLayout点击事件
        tableLayoutGroup.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            public void onTableRowClick(TableLayoutGroup.TableRow2 row, int wareid) {
                return;
            }

            public void onTableHeaderClick(int col) {
            }

            public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int wareid, int col) {
            }

            public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {
            }
        });
    }

    private void submitOpenAccount() {
        // The flag is cleared in handleResponse, handleTimeout and netException, so a new
        // submission becomes possible after any of them.
        if (mIsTimeout) {
            Toast toast = Toast.makeText(this, "　　委托请求正在发送中，请稍后点击。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        TradePacket inPacket = TradeUtils.createPacket("12900");
        // Sends the code at the spinner position. 1010 and 2315 are fixed values, and 1026 follows
        // mark_type.
        inPacket.setField("6110", jgdmArray[addIndex]);
        inPacket.setField("1010", "1");
        inPacket.setField("2315", "2");
        if (mark_type) {
            inPacket.setField("1026", "1");
        } else {
            inPacket.setField("1026", "2");
        }
        CryptoPacket packet = new CryptoPacket(inPacket.toBytes());
        openAccountRequest = new TradeRequest(new CryptoPacket[]{packet});
        registRequestListener(openAccountRequest);
        // The flag is set right after sending, so every tap until the outcome arrives shows the
        // "sending" toast instead.
        sendTradeRequest(openAccountRequest, true);
        mIsTimeout = true;
    }

    private void queryInstitutions() {
        // With no network the method returns without sending, so no reply or table update follows.
        if (!Functions.isNetworkAvailable(this)) {
            return;
        }

        TradePacket inPacket = TradeUtils.createPacket("12898");
        inPacket.setField("1011", queryType);

        inPacket.setField("2315", "2");
        if (mark_type) {
            inPacket.setField("1026", "1");
        } else {
            inPacket.setField("1026", "2");
        }
        // 0 for the first load and for pull-to-refresh, firstIndex for a next-page load.
        inPacket.setInt("1206", startPosition);

        CryptoPacket packet = new CryptoPacket(inPacket.toBytes());
        queryRequest = new TradeRequest(new CryptoPacket[]{packet});
        registRequestListener(queryRequest);
        sendRequest(queryRequest);
    }

    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        mHeader.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context mContext, DzhHeader.TitleConfig txtTitle) {
        txtTitle.style = 16424;
        // The title follows mark_type: a string resource when true, a fixed text otherwise.
        if (mark_type) {
            txtTitle.title = getResources().getString(R.string.Financial_LCKH);
        } else {
            txtTitle.title = "登记机构开户";
        }
        txtTitle.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        mHeader = header;
    }

    @Override
    public boolean OnChildClick(View v) {
        // Only child tag 0 is handled, and it closes the screen.
        int childId = ((Integer) v.getTag()).intValue();
        switch (childId) {
            case 0:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // 记录查询
        if (request == queryRequest) {
            TradeResponse2 frame = (TradeResponse2) response;
            CryptoPacket packet = frame.getTradePack();
            // If checkConnected fails, handling of this reply stops here.
            if (!CryptoPacket.checkConnected(packet, this)) {
                return;
            }
            byte[] content = packet.getPayload();
            TradePacket outPacket = TradePacket.parse(content);

            if (outPacket.isSuccess()) {
                // Number of rows in this reply only; the overall total comes from header 1289.
                recordCount = outPacket.getRowCount();
                if (!queryType.equals("2")) {
                    // 分页
                    mTotalCount = outPacket.getHeaderInt("1289");
                    // The no-record background is set only when this page is empty and the table
                    // holds nothing. An empty later page leaves the rows already shown untouched.
                    if (recordCount == 0 && tableLayoutGroup.getDataModel().size() == 0) {
                        // 数据为空
                        tableLayoutGroup.setBackgroundResource(R.drawable.norecord);
                    } else if (recordCount > 0) {
                        // 有数据
                        List<TableLayoutGroup.TableRow2> rowList = new ArrayList<TableLayoutGroup.TableRow2>();
                        for (int i = 0; i < recordCount; i++) {
                            TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                            String[] fieldContents = new String[headerNames.length];
                            int[] colorContents = new int[headerNames.length];
                            for (int j = 0; j < headerNames.length; j++) {
                                try {
                                    // If getString or trim throws, as trim does on a null value,
                                    // the cell becomes "--". Each cell is then passed through
                                    // formatValue for its field id.
                                    fieldContents[j] = outPacket.getString(i, fields[j]).trim();
                                    if (fieldContents[j] == null) {
                                        fieldContents[j] = "--";
                                    }
                                } catch (Exception e) {
                                    fieldContents[j] = "--";
                                }
                                fieldContents[j] = TradeUtils.formatValue(fields[j], fieldContents[j]);
                                colorContents[j] = getResources().getColor(R.color.list_header_text_color);
                            }
                            row.data = fieldContents;
                            row.colors = colorContents;
                            rowList.add(row);
                        }
                        // Rows are placed at startPosition, so a refresh from 0 replaces the top
                        // and a next page appends at firstIndex.
                        tableLayoutGroup.refreshData(rowList, startPosition);
                    }
                } else {
                    if (recordCount > 0) {
                        jgdmArray = null;
                        // Codes (6110) and names (3195) are filled in one loop so index i matches
                        // in both arrays. Null values become empty strings.
                        jgdmArray = new String[recordCount];
                        String[] jgmcArray = new String[recordCount];
                        for (int i = 0; i < recordCount; i++) {
                            jgdmArray[i] = outPacket.getString(i, "6110");
                            if (jgdmArray[i] == null) {
                                jgdmArray[i] = "";
                            }
                            jgmcArray[i] = outPacket.getString(i, "3195");
                            if (jgmcArray[i] == null) {
                                jgmcArray[i] = "";
                            }
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                                android.R.layout.simple_spinner_item, jgmcArray);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // Once the adapter is set, selection events from the spinner update
                        // addIndex through the listener from initUI.
                        jgmcSpinner.setAdapter(adapter);
                    }
                    // queryType switches even when the list was empty, and the second query then
                    // fills the table.
                    queryType = "1";
                    queryInstitutions();
                }
            }

        }

        // 开户
        if (request == openAccountRequest) {
            TradeResponse2 frame = (TradeResponse2) response;
            CryptoPacket packet = frame.getTradePack();
            boolean connected = CryptoPacket.checkConnected(packet, this);
            // The flag is cleared before the connectivity check, so a reply that fails the check
            // still allows another submission.
            mIsTimeout = false;
            if (!connected) {
                return;
            }
            byte[] content = packet.getPayload();
            TradePacket outPacket = TradePacket.parse(content);
            if (outPacket.isSuccess()) {
                // 1208 is the text shown in either case. 1580 equal to 0 opens the confirm dialog;
                // any other value shows the text with showMessage.
                String msg = outPacket.getString(0, "1208");
                int zpbs = outPacket.getInt(0, "1580");
                // hsdm is the 6110 value of the reply's first row, passed through
                // Functions.nonNull. It is final so the dialog listener can use it.
                final String hsdm = Functions.nonNull(outPacket.getString(0, "6110"));
                if (zpbs == 0) {
                    ConfirmDialog confirmDialog = new ConfirmDialog();
                    confirmDialog.setTitle(getResources().getString(R.string.warn));
                    confirmDialog.setContentText(msg);
                    confirmDialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 7);
                            // AppConfig.isNewAppropriateness chooses the code handed to
                            // RiskEvaluationNew: the reply's own 6110 value, or the code at the
                            // current spinner position.
                            if (AppConfig.isNewAppropriateness()) {
                                bundle.putString("otcinstitutioncode", hsdm);
                            } else {
                                bundle.putString("otcinstitutioncode", jgdmArray[addIndex]);
                            }
                            startScreen(RiskEvaluationNew.class, bundle);
                            // This screen closes after RiskEvaluationNew starts. The cancel button
                            // has no listener, so it only dismisses the dialog.
                            finish();
                        }
                    });
                    confirmDialog.setCancelButton(getResources().getString(R.string.cancel), null);
                    confirmDialog.showIn(this);
                } else {
                    showMessage(msg, true);
                }
            } else {
                // An unsuccessful reply shows its message through promptTrade.
                promptTrade(outPacket.getMessage());
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        // Errors are shown only while this activity is the current one. Outside that case
        // mIsTimeout is not cleared here.
        if (AppContext.getInstance().getCurrentActivity() == this) {
            // An account-opening timeout clears the flag and shows a centred toast. Any other
            // request goes to promptNetError with 1.
            if (request == openAccountRequest) {
                mIsTimeout = false;
                Toast toast = Toast.makeText(this, "　　开户请求委托超时，请检查网络。", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                promptNetError(1);
            }
        }
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        if (AppContext.getInstance().getCurrentActivity() == this) {
            // The same split as handleTimeout: the account-opening request clears the flag and
            // shows a toast, and other requests use promptNetError with 9.
            if (request == openAccountRequest) {
                mIsTimeout = false;
                Toast toast = Toast.makeText(this, "　　网络异常，请检查网络。", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                promptNetError(9);
            }
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_otc_reginstitutions);
        // readIntent runs first so mark_type is set before initUI sets up the header and before
        // the first query. initUI and initTable must precede bindControl, which uses their views.
        // The query runs last, after headerNames and fields exist for the table reply.
        readIntent();
        initUI();
        initTable();
        bindControl();
        queryInstitutions();
    }

}
