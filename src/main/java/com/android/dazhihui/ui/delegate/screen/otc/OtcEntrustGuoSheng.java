/*
 * Runs one OTC product trading screen. The integer "screenId" extra selects the labels, the list
 * query and the submit path. init binds the views, applies the screen settings, builds the table
 * and listeners, then requests the first page of rows. A six-character code, typed or taken from a
 * tapped row, triggers a product query; that fills the name and NAV and then asks for funds or
 * shares. The trade button confirms and sends one of two submit functions, and handleResponse
 * routes each reply by matching the request object, sharing entrustType, the saved packets and
 * OtcGlobals.otcFlag across follow-up prompts.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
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
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.SoftKeyboard;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * OTC复用代码（OTC认购、申购、赎回，预约认购、申购、赎回）
 */
public class OtcEntrustGuoSheng extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener, AppropriatenessFlow.FlowListener {

    // 标题栏
    private DzhHeader header;
    // 可用资金标签
    private TextView availableLabel;
    // 金额标签
    private TextView amountLabel;

    // 产品代码
    private EditText codeEdit;
    // 产品名称
    private EditText nameEdit;
    // 产品净值
    private EditText netEdit;
    // 可用资金，资金余额
    private EditText fundsEdit;
    // 认购金额，申购金额，赎回份额
    private EditText amountEdit;
    // 认购，申购，赎回按钮
    private Button subscribeButton;
    // 重置按钮
    private Button resetButton;
    // 软键盘
    private SoftKeyboard codeKeyboard;
    // 标题名称
    private String title;
    // 产品代码
    private String productCode;

    /**
     * Sent as field 1395 in the list request for screens 0x4001, 0x4002, 0x4005 and 0x4006, and
     * setupForScreen overwrites it for each of those; the other screens list with a function that
     * does not send it.
     */
    private String businessType = "1";
    /**
     * Business code written to field 1026 of both submit packets; it stays empty when the screen
     * id matches no case in setupForScreen.
     */
    private String bizCode = "";

    // 表格
    private TableLayoutGroup tableLayout;
    // 表头
    private String[] headerColumns;
    // 当前屏幕ID
    private int screenId;

    // 字段编号
    private String[] dataKeys;
    // 是否还有更多数据
    private boolean hasMore;

    /**
     * Each field holds the most recent request of its kind, and handleResponse, handleTimeout and
     * netException match by reference. A reply to a request that has since been replaced by a
     * newer one of the same kind matches no branch. submitRequest and retryRequest share one reply
     * branch.
     */
    private TradeRequest listRequest;
    private TradeRequest productRequest;
    private TradeRequest submitRequest;
    private TradeRequest availableRequest;
    private TradeRequest retryRequest;
    private TradeRequest quotaRequest;
    /**
     * firstPacket keeps the last 12694 packet and secondPacket the last 12712 packet, so a server
     * prompt of type "1" can resend the same order with a new sequence and type. Both are cleared
     * on success, on error and on cancel.
     */
    private TradePacket firstPacket;
    private TradePacket secondPacket;

    /**
     * null before any submission; the submit methods turn null into "0". The submit reply
     * overwrites it with field 1010, or with "" when that field is absent, and the value then
     * picks the dialog button and its action.
     */
    private String entrustType;

    /**
     * 20 rows for the first load and for a pull-up reload, 10 for each scroll-down page;
     * handleResponse compares the returned row count with it to decide hasMore.
     */
    private int pageSize = 20;
    // 当前记录偏移量
    private int pageOffset = 0;
    // 记录条数
    protected int rowCount = 0;
    // 记录总条数
    protected int totalRecords = -1;
    /**
     * Sequence sent in field 1396. Each fresh submit resets it to 1 and each resend pre-increments
     * it, so the first resend sends 2. Being a byte, it wraps to -128 after 127.
     */
    private byte requestSeq = 1;

    /**
     *
     * 重置输入区域
     */
    private void clearFields() {
        // Leaves codeEdit untouched, so the code watcher can call it without firing itself again.
        // Dropping entrustType makes the next submit start from "0".
        nameEdit.setText("");
        netEdit.setText("");
        fundsEdit.setText("");
        amountEdit.setText("");
        entrustType = null;
    }

    /**
     *
     * 交易确认
     */
    private void confirmTrade() {
        // Checks run in order: a code shorter than six characters is reported first, then an empty
        // amount. Only when both pass does the dialog show the code, name and amount under the
        // screen's own amount label.
        if (codeEdit.getText().toString().length() < 6) {
            showInputError(1);
        } else if (amountEdit.getText().toString().equals("")) {
            showInputError(0);
        } else {
            promptTrade("交易确认", new StringBuffer().append("产品代码：").append(codeEdit.getText().toString()).append("\n")
                    .append("产品名称：").append(nameEdit.getText().toString()).append("\n").append(amountLabel.getText()).append("：")
                    .append(amountEdit.getText().toString()).append("\n").append("\t\t是否继续交易？").toString(), "确认", "返回", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    // Route after confirming: 0x4003 submits 12694 directly. 0x4001 and 0x4002 go
                    // through the appropriateness flow when it is enabled, and that flow later
                    // calls onResult, onError or onFailure; when it is disabled they submit 12694
                    // directly. Every other screen submits 12712 through submitEntrust.
                    if (screenId == 0x4003) {
                        submitWithCode(null);
                    } else if (screenId == 0x4001 || screenId == 0x4002) {
                        if (AppConfig.isNewAppropriateness()) {
                            // Only 0x4001 and 0x4002 reach this line, and 16386 is 0x4002 written
                            // in decimal, so 0x4002 passes "3" and 0x4001 passes "4". This
                            // activity is both the context and the FlowListener handed to the
                            // flow.
                            String custType = screenId == 16386 ? "3" : "4";
                            AppropriatenessFlow flow = AppropriatenessFlow.getInstance();
                            flow.start(OtcEntrustGuoSheng.this, OtcEntrustGuoSheng.this, codeEdit.getText().toString(), null, null, "4", custType, "2");
                        } else {
                            submitWithCode(null);
                        }
                    } else {
                        submitEntrust();
                    }
                }
            }, null, null);
        }
    }

    /**
     *
     * 根据当前屏幕设置相关参数
     */
    private void setupForScreen() {
        Bundle bundle = this.getIntent().getExtras();
        // getExtras() must return a bundle here, or getInt throws. screenId decides the later
        // branches in initTable, requestList, confirmTrade and handleResponse, so it is set before
        // any of them run. An unknown id leaves labels, title and bizCode unchanged.
        screenId = bundle.getInt("screenId");
        switch (screenId) {
            case 0x4001:
                availableLabel.setText("可用资金");
                amountLabel.setText("认购金额");
                subscribeButton.setText("认购");
                header.setTitle("OTC认购");
                title = "OTC认购";
                businessType = "1";
                bizCode = "100";
                break;
            case 0x4002:
                availableLabel.setText("可用资金");
                amountLabel.setText("申购金额");
                subscribeButton.setText("申购");
                header.setTitle("OTC申购");
                title = "OTC申购";
                businessType = "2";
                bizCode = "101";
                break;
            case 0x4003:
                availableLabel.setText("可赎份额");
                amountLabel.setText("赎回份额");
                subscribeButton.setText("赎回");
                header.setTitle("OTC赎回");
                title = "OTC赎回";
                bizCode = "102";
                break;
            case 0x4005:
                availableLabel.setText("可用资金");
                amountLabel.setText("预约金额");
                subscribeButton.setText("认购");
                header.setTitle("预约认购");
                title = "预约认购";
                businessType = "6";
                bizCode = "100";
                break;
            case 0x4006:
                availableLabel.setText("可用资金");
                amountLabel.setText("预约金额");
                subscribeButton.setText("申购");
                header.setTitle("预约申购");
                title = "预约申购";
                businessType = "7";
                bizCode = "101";
                break;
            case 0x4007:
                availableLabel.setText("可赎份额");
                amountLabel.setText("赎回份额");
                subscribeButton.setText("赎回");
                header.setTitle("预约赎回");
                title = "预约赎回";
                bizCode = "102";
                break;
            default:
                break;
        }
        // Header wiring comes after the switch, which has already stored the title that
        // createTitleObj hands to the header.
        header.setOnHeaderButtonClickListener(this);
        header.setup(this, this);
    }

    /**
     * Every view field is assigned here; setupForScreen and the other init steps dereference them,
     * so this runs first.
     */
    private void bindViews() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        availableLabel = (TextView) findViewById(R.id.tv_available_funds);
        amountLabel = (TextView) findViewById(R.id.tv_amount);
        codeEdit = (EditText) findViewById(R.id.et_code);
        nameEdit = (EditText) findViewById(R.id.et_name);
        netEdit = (EditText) findViewById(R.id.et_net);
        fundsEdit = (EditText) findViewById(R.id.et_available_funds);
        amountEdit = (EditText) findViewById(R.id.et_amount);
        subscribeButton = (Button) findViewById(R.id.btn_subscription);
        resetButton = (Button) findViewById(R.id.btn_reset);
    }

    /**
     * Swaps the system keyboard for the app's SoftKeyboard on the code field: system input is
     * suppressed, the custom keyboard starts hidden, and touch or focus shows it.
     */
    private void initCodeInput() {
        disableSoftInput(codeEdit);
        codeKeyboard = new SoftKeyboard(this, this, codeEdit, null);
        codeKeyboard.hide();
        // Returning true consumes the touch, so the field's default touch handling does not run.
        // The listener therefore shows and attaches the keyboard, requests focus and places the
        // cursor at the touched x position itself.
        codeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                codeKeyboard.show();
                codeKeyboard.attachTo(codeEdit);
                codeEdit.requestFocus();
                codeKeyboard.setCursorFromX(event.getX());
                return true;
            }
        });
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeKeyboard.attachTo(codeEdit);
                    codeKeyboard.show();
                    // A new dismiss listener is installed on every focus gain; all it does is hide
                    // the keyboard.
                    codeKeyboard.setDismissListener(new SoftKeyboard.CustomKeyboardListener() {
                        @Override
                        public void onDismiss() {
                            codeKeyboard.hide();
                        }
                    });
                } else {
                    codeKeyboard.hide();
                }
            }
        });
    }

    private void disableSoftInput(EditText editText) {
        // On API level 10 and below, clearing the input type is enough. Later levels set the
        // window's soft-input mode and call setSoftInputShownOnFocus(false) through reflection;
        // any failure there is logged and the field stays editable.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(0);
            return;
        }
        getWindow().setSoftInputMode(3);
        try {
            Method method = EditText.class.getMethod("setSoftInputShownOnFocus", Boolean.TYPE);
            method.setAccessible(true);
            method.invoke(editText, Boolean.FALSE);
        } catch (Exception e) {
            Functions.logException(e);
        }
    }

    private void initTable() {
        tableLayout = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);
        String[][] realHeader;
        // Redemption screens 0x4003 and 0x4007 load columns under key "12697", the others under
        // "12693". Row 0 holds header titles and row 1 the matching field keys by index, so
        // dataKeys must be at least as long as headerColumns for the row loop in handleResponse.
        if (screenId == 0x4003 || screenId == 0x4007) {
            realHeader = StockRequestFields.lookupCodeLists("12697");
        } else {
            realHeader = StockRequestFields.lookupCodeLists("12693");
        }

        headerColumns = realHeader[0];
        dataKeys = realHeader[1];
        tableLayout.setHeaderColumn(headerColumns);
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(true);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.list_backgroud_color));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.list_header_text_color));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        tableLayout.setLeftPadding(25);
        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
    }

    private void initListeners() {
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly six characters trigger a product query; any other length, including
                // deleting a single character, clears the derived fields. The shared
                // appropriateness flow is reset on every change of the code.
                if (s.length() == 6) {
                    queryProduct(s.toString());
                } else {
                    clearFields();
                }
                AppropriatenessFlow.getInstance().reset();
            }
        });
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmTrade();
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetForm();
            }
        });
        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void loadingDown(int start) {
                // A totalRecords of -1 means the last reply carried no total, so hasMore decides.
                // Otherwise loading stops once start reaches the total: with a total of 35, start
                // 35 finishes loading, while start 20 requests 10 rows from offset 20.
                if (totalRecords == -1) {
                    if (hasMore) {
                        pageSize = 10;
                        pageOffset = start;
                        requestList();
                        return;
                    }
                    tableLayout.finishLoading();
                } else if (start >= totalRecords) {
                    tableLayout.finishLoading();
                } else {
                    pageSize = 10;
                    pageOffset = start;
                    requestList();
                }
            }

            @Override
            public void loadingUp() {
                // A pull-up reloads from offset 0 with the larger first-page size.
                pageSize = 20;
                pageOffset = 0;
                requestList();
            }
        });
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onTableHeaderClick(int column) {
            }

            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 tableRow, int row) {
                // A row tap copies the row's code into the code field, and the watcher then runs
                // the product query.
                fillFromRow(tableRow);
            }

            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 tableRow) {
            }

            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 tableRow, int row, int column) {
            }
        });
    }

    /**
     * Resends the saved 12694 packet after a type "1" prompt. Only the pre-incremented sequence
     * and field 1010 change, and nothing is sent when the packet was cleared. Reusing
     * submitRequest keeps the reply in the submit branch.
     */
    private void resendFirst() {
        if (firstPacket != null) {
            firstPacket.setInt("1396", ++requestSeq);
            firstPacket.setString("1010", entrustType);
            CryptoPacket[] packetArr = {new CryptoPacket(firstPacket.getData())};
            submitRequest = new TradeRequest(packetArr);
            registRequestListener(submitRequest);
            sendTradeRequest(submitRequest, true);
        }
    }

    /**
     * Counterpart of resendFirst for the saved 12712 packet, sent under retryRequest.
     */
    private void resendSecond() {
        if (secondPacket != null) {
            secondPacket.setInt("1396", ++requestSeq);
            secondPacket.setString("1010", entrustType);
            CryptoPacket[] packetArr = {new CryptoPacket(secondPacket.getData())};
            retryRequest = new TradeRequest(packetArr);
            registRequestListener(retryRequest);
            sendTradeRequest(retryRequest, true);
        }
    }

    /**
     *
     * 委托提交
     */
    private void submitEntrust() {
        // Fresh submission for every screen other than 0x4001 to 0x4003. The sequence restarts at
        // 1. entrustType becomes "0" when no prompt answer is pending or when otcFlag is set by
        // the contract-signing path, and the flag is cleared so it affects one submission only.
        secondPacket = null;
        requestSeq = 1;
        if (entrustType == null || OtcGlobals.otcFlag) {
            entrustType = "0";
        }
        OtcGlobals.otcFlag = false;
        String functionid = "12712";
        // 提交交易
        TradePacket tradePacket = TradeUtils.createPacket(functionid);
        tradePacket.setString("6002", codeEdit.getText().toString());
        tradePacket.setString("1040", amountEdit.getText().toString());
        tradePacket.setString("1026", bizCode);
        tradePacket.setString("1021", "");
        tradePacket.setString("1019", "");
        tradePacket.setString("1041", amountEdit.getText().toString());
        tradePacket.setInt("1396", requestSeq);
        tradePacket.setString("1010", entrustType);
        tradePacket.setString("1287", "");
        tradePacket.setString("2315", "2");
        secondPacket = tradePacket;
        // productCode keeps the submitted code for the contract-signing screen opened from the
        // reply, even if the field changes meanwhile.
        productCode = codeEdit.getText().toString();
        CryptoPacket[] requestArr = {new CryptoPacket(tradePacket.getData())};
        retryRequest = new TradeRequest(requestArr);
        registRequestListener(retryRequest);
        sendTradeRequest(retryRequest, true);
    }

    /**
     *
     * 请求列表
     */
    private void requestList() {
        // Without a login nothing is sent and the table keeps its current contents.
        if (!TradeUtils.isLoggedIn()) {
            // 尚未登录，退出
            return;
        }
        TradePacket tradePacket;
        // Screens 0x4001, 0x4002, 0x4005 and 0x4006 list with 12692 filtered by businessType; the
        // rest use 12696, and only 0x4007 adds "1" in field 1026. Offset and page size come from
        // the loading listener.
        if (screenId == 0x4001 || screenId == 0x4002 || screenId == 0x4005 || screenId == 0x4006) {
            tradePacket = TradeUtils.createPacket("12692");
            tradePacket.setString("1395", businessType);
        } else {
            tradePacket = TradeUtils.createPacket("12696");
            if (screenId == 0x4007) {
                tradePacket.setString("1026", "1");
            }
        }
        // 偏移量
        tradePacket.setInt("1206", pageOffset);
        // 每页条数
        tradePacket.setInt("1277", pageSize);
        tradePacket.setString("2315", "2");
        CryptoPacket[] requestArr = {new CryptoPacket(tradePacket.getData())};
        listRequest = new TradeRequest(requestArr);
        registRequestListener(listRequest);
        // 从服务器读取数据请求。
        sendRequest(listRequest);
    }

    /**
     * Hides only when the keyboard is visible; isPopupShowing also returns false while
     * codeKeyboard has not been created yet.
     */
    public void hidePopup() {
        if (this.isPopupShowing()) {
            this.codeKeyboard.hide();
        }
    }

    public boolean isPopupShowing() {
        return this.codeKeyboard != null && this.codeKeyboard.isVisible();
    }

    /**
     *
     * 查询可用资金
     */
    public void queryBalance() {
        // Used for the non-redemption screens after a product reply; handleResponse puts field
        // 1078 of the first row into fundsEdit.
        TradePacket tradePacket = TradeUtils.createPacket("12710");
        tradePacket.setString("1028", "0");
        tradePacket.setString("2315", "2");
        CryptoPacket[] requestArr = {new CryptoPacket(tradePacket.getData())};
        quotaRequest = new TradeRequest(requestArr);
        registRequestListener(quotaRequest);
        // 从服务器读取数据请求。
        sendRequest(quotaRequest);
    }

    /**
     *
     * 查询可赎份额
     */
    public void queryStockInfo() {
        // Used for the redemption screens after a product reply, with the typed code in field
        // 6002; handleResponse puts field 1462 of the first row into fundsEdit.
        TradePacket tradePacket = TradeUtils.createPacket("12124");
        tradePacket.setString("1026", "67");
        tradePacket.setString("1021", "");
        tradePacket.setString("1019", "");
        tradePacket.setString("1036", "");
        tradePacket.setString("1041", "");
        tradePacket.setString("6002", codeEdit.getText().toString());
        tradePacket.setString("2315", "2");
        CryptoPacket[] requestArr = {new CryptoPacket(tradePacket.getData())};
        availableRequest = new TradeRequest(requestArr);
        registRequestListener(availableRequest);
        // 从服务器读取数据请求。
        sendRequest(availableRequest);
    }

    @Override
    public boolean OnChildClick(View yjkz_image) {
        // The tapped child carries an Integer tag; tag 0 closes the screen, and false is returned
        // in every case.
        if (((Integer) yjkz_image.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        this.header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // Supplies the header with its style, the title chosen in setupForScreen and this activity
        // as listener.
        config.style = 16424;
        config.title = title;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    /**
     *
     * 网络数据请求接收
     *
     * @param requestBase
     *            接收请求的对象
     * @param responseBase
     *            返回对象
     */
    @Override
    public void handleResponse(NetRequest requestBase, NetResponse responseBase) {
        // Each branch unwraps the TradeResponse2, checks the connection and parses the payload. A
        // request that matches none of the current fields only reaches the base class.
        super.handleResponse(requestBase, responseBase);
        if (requestBase == listRequest) {
            CryptoPacket cryptoPacket = ((TradeResponse2) responseBase).getTradePack();
            if (CryptoPacket.checkConnected(cryptoPacket, this)) {
                // 原始数据
                byte[] data = cryptoPacket.getPayload();
                // 解析后的报文对象
                TradePacket tradePacket = TradePacket.parse(data);
                // 判断是否有错误信息
                if (tradePacket.isOk()) {

                    // 得到行数
                    rowCount = tradePacket.getRowCount();
                    // totalRecords is read from field 1289 on every page, but hasMore is only
                    // recomputed when that is -1. With pageSize 10, a page of 10 rows gives
                    // hasMore true and a page of 7 gives false.
                    totalRecords = tradePacket.getInt("1289");
                    if (totalRecords == -1) {
                        if (rowCount == pageSize) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    }
                    // The empty background is set only when this page has no rows and the table is
                    // still empty; an empty later page leaves the table as it is.
                    if (rowCount == 0 && tableLayout.getDataModel().size() == 0) {
                        tableLayout.setBackgroundResource(R.drawable.norecord);
                    } else if (rowCount > 0) {
                        // 数据源列表
                        List<TableLayoutGroup.TableRow2> dataModel = new ArrayList<>();
                        for (int i = 0; i < rowCount; i++) {
                            // 数据模型，存储一行数据。
                            TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                            String[] cell = new String[headerColumns.length];
                            int[] color = new int[headerColumns.length];
                            for (int j = 0; j < headerColumns.length; j++) {
                                try {
                                    // Any exception while reading a cell, including a null value
                                    // reaching trim(), turns that cell into "--". Each value is
                                    // then formatted by its field key, and all cells get the same
                                    // color.
                                    cell[j] = tradePacket.getString(i, dataKeys[j]).trim();
                                    if (cell[j] == null) {
                                        cell[j] = "--";
                                    }
                                } catch (Exception e) {
                                    cell[j] = "--";
                                }
                                // 格式化数据
                                cell[j] = TradeUtils.formatValue(dataKeys[j], cell[j]);
                                // 文本颜色
                                color[j] = getResources().getColor(R.color.list_header_text_color);
                            }
                            row.data = (cell);
                            row.colors = (color);
                            dataModel.add(row);
                        }
                        // Rows are handed over with pageOffset, the offset used by the latest list
                        // request.
                        tableLayout.refreshData(dataModel, pageOffset);
                    }
                }
            }
        } else if (requestBase == productRequest) {
            CryptoPacket cryptoPacket = ((TradeResponse2) responseBase).getTradePack();
            if (CryptoPacket.checkConnected(cryptoPacket, this)) {
                // 原始数据
                byte[] data = cryptoPacket.getPayload();
                // 解析后的报文对象
                TradePacket tradePacket = TradePacket.parse(data);
                // 判断是否有错误信息
                if (tradePacket.isOk()) {
                    // A product reply with no rows falls back to the table. The last row whose
                    // 6002 column equals the typed code supplies the 2363 and 2421 columns; with
                    // no match both fields are set to "".
                    if (tradePacket.getRowCount() == 0) {
                        List<TableLayoutGroup.TableRow2> dataModel = tableLayout.getDataModel();
                        int row = -1;
                        for (int i = 0; i < dataModel.size(); i++) {
                            String[] cells = dataModel.get(i).data;
                            for (int j = 0; j < dataKeys.length; j++) {
                                if (dataKeys[j].equals("6002")) {
                                    String num = cells[j];
                                    if (this.codeEdit.getText().toString().equals(num)) {
                                        row = i;
                                    }
                                }
                            }
                        }
                        String name = "";
                        String nav = "";
                        if (row != -1) {
                            String[] cells = dataModel.get(row).data;
                            for (int j = 0; j < dataKeys.length; j++) {
                                if (dataKeys[j].equals("2363")) {
                                    name = cells[j];
                                } else if (dataKeys[j].equals("2421")) {
                                    nav = cells[j];
                                }
                            }

                        }
                        this.nameEdit.setText(name);
                        this.netEdit.setText(nav);
                    } else {
                        this.nameEdit.setText(tradePacket.getString(0, "2363"));
                        this.netEdit.setText(tradePacket.getString(0, "2421"));
                    }
                    // Uses the same screen split as requestList, so fundsEdit is only refilled
                    // after a successful product reply: funds for 0x4001, 0x4002, 0x4005 and
                    // 0x4006, redeemable shares otherwise.
                    if (this.screenId == 0x4001 || this.screenId == 0x4002 || this.screenId == 0x4005 || this.screenId == 0x4006) {
                        queryBalance();
                    } else {
                        queryStockInfo();
                    }
                } else {
                    // A failed product query shows the server message and skips the funds query.
                    promptTrade(tradePacket.getErrorMessage());
                }
            }
        } else if (requestBase == availableRequest) {
            CryptoPacket myPacket = ((TradeResponse2) responseBase).getTradePack();
            if (CryptoPacket.checkConnected(myPacket, this)) {
                // 原始数据
                byte[] data = myPacket.getPayload();
                // 解析后的报文对象
                TradePacket tradePacket = TradePacket.parse(data);
                // A failed share query returns without a prompt and leaves fundsEdit unchanged.
                if (!tradePacket.isOk()) {
                    return;
                }
                this.fundsEdit.setText(tradePacket.getString(0, "1462"));
            }
        } else if (requestBase == submitRequest || requestBase == retryRequest) {
            CryptoPacket cryptoPacket = ((TradeResponse2) responseBase).getTradePack();
            if (CryptoPacket.checkConnected(cryptoPacket, this)) {
                byte[] data = cryptoPacket.getPayload();
                TradePacket tradePacket = TradePacket.parse(data);
                if (tradePacket.isOk()) {
                    // Field 1042 decides the outcome: when present the order was accepted and it
                    // is shown as the contract number. When absent the server asks for a
                    // follow-up, with message 1208 and type 1010. Field 6110 is kept for the risk
                    // evaluation screen.
                    final String reserve = tradePacket.getString(0, "1042");
                    final String institutionCode = Functions.nonNull(tradePacket.getString(0, "6110"));
                    if (reserve == null) {
                        String code = tradePacket.getString(0, "1208");
                        if (code == null) {
                            code = "";
                        }
                        entrustType = tradePacket.getString(0, "1010");
                        String ok = "确定";
                        // The type picks the confirm button: "1" continue buying, "2" or "4" sign
                        // now, "3" open account, "5" evaluate now. Any other value keeps "确定" and
                        // its confirm does nothing.
                        if (entrustType != null) {
                            if (entrustType.equals("1")) {
                                ok = "继续购买";
                            } else if (entrustType.equals("2") || entrustType.equals("4")) {
                                ok = "立即签署";
                            } else if (entrustType.equals("3")) {
                                ok = "立即开户";
                            } else if (entrustType.equals("5")) {
                                ok = "立即测评";
                            }
                        } else {
                            entrustType = "";
                        }
                        promptTrade("提示", code, ok, "取消", new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onListener() {
                                // Type "1" resends the same order. Screens 0x4001 to 0x4003 always
                                // submit 12694, so they use resendFirst, and the others use
                                // resendSecond. Types "2" and "4" set otcFlag so the next submit
                                // restarts at type "0", then open contract signing with
                                // productCode. "3" opens the institution screen, and "5" opens
                                // risk evaluation and clears the amount.
                                if (entrustType != null) {
                                    if (entrustType.equals("1")) {
                                        if (screenId == 0x4001 || screenId == 0x4002 || screenId == 0x4003) {
                                            resendFirst();
                                        } else {
                                            resendSecond();
                                        }
                                    } else if (entrustType.equals("2") || entrustType.equals("4")) {
                                        OtcGlobals.otcFlag = true;
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("id_Mark", 12382);
                                        bundle.putString("name_Mark", "电子合同签署");
                                        bundle.putString("id_type", "2");
                                        bundle.putString("code_mark", productCode);
                                        startScreen(CashBaoQuirys.class, bundle);
                                    } else if (entrustType.equals("3")) {
                                        startScreen(OtcInstitutionGuoSheng.class);
                                    } else if (entrustType.equals("5")) {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("type", 7);
                                        bundle.putString("otcinstitutioncode", institutionCode);
                                        startScreen(RiskEvaluationNew.class, bundle);
                                        amountEdit.setText("");
                                    }
                                }
                            }
                        }, new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onListener() {
                                // Cancel drops both saved packets, the pending type and the flag,
                                // so a later submit starts fresh.
                                firstPacket = null;
                                secondPacket = null;
                                entrustType = null;
                                OtcGlobals.otcFlag = false;
                            }
                        }, null);
                        return;
                    }
                    // Success clears the form and all saved submit state.
                    promptTrade("委托请求提交成功。合同号为：" + reserve);
                    resetForm();
                    firstPacket = null;
                    secondPacket = null;
                    entrustType = null;
                    return;
                }
                // A failed submit clears the form and saved state before showing the server's
                // error.
                resetForm();
                firstPacket = null;
                secondPacket = null;
                entrustType = null;
                promptTrade(tradePacket.getErrorMessage());
            }
        } else if (requestBase == this.quotaRequest) {
            CryptoPacket cryptoPacket = ((TradeResponse2) responseBase).getTradePack();
            if (CryptoPacket.checkConnected(cryptoPacket, this)) {
                // 原始数据
                byte[] data = cryptoPacket.getPayload();
                // 解析后的报文对象
                TradePacket tradePacket = TradePacket.parse(data);
                if (!tradePacket.isOk()) {
                    return;
                }
                this.fundsEdit.setText(tradePacket.getString(0, "1078"));
            }
        }
    }

    /**
     *
     * 超时接收
     */
    @Override
    public void handleTimeout(NetRequest requestBase) {
        super.handleTimeout(requestBase);
        // Only list requests stop the table's loading indicator. The error prompt appears only
        // while this activity is the current one, so a screen in the background stays silent.
        if (requestBase == listRequest) {
            tableLayout.finishLoading();
        }
        if (this == AppContext.getInstance().getCurrentActivity()) {
            this.promptNetError(1);
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Order matters: the views are bound before setupForScreen uses them, and screenId is set
        // before initTable and requestList branch on it. The table exists before initListeners
        // registers on it. The first list request uses offset 0 and 20 rows.
        super.init(savedInstanceState);
        setContentView(R.layout.trade_otc_entrust_guosheng);
        bindViews();
        setupForScreen();
        initTable();
        initListeners();
        initCodeInput();
        requestList();
    }

    @Override
    public void netException(NetRequest requestBase, Exception e) {
        super.netException(requestBase, e);
        // Same handling as a timeout, with network error code 9 instead of 1.
        if (requestBase == listRequest) {
            tableLayout.finishLoading();
        }
        if (this == AppContext.getInstance().getCurrentActivity()) {
            this.promptNetError(9);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the visible custom keyboard first; only a later back leaves the screen.
        if (this.isPopupShowing()) {
            this.hidePopup();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the screen returns while the appropriateness flow belongs to this listener and is
        // navigating, the flow is advanced to its next step.
        if (AppConfig.isNewAppropriateness()) {
            if (AppropriatenessFlow.getInstance().isCurrentListener(this)
                    && AppropriatenessFlow.getInstance().isNavigating()) {
                AppropriatenessFlow.getInstance().proceedNext();
            }
        }
    }

    @Override
    public void onFailure() {

        // Only reports the interrupted check; the form and saved state are left as they are.
        promptTrade("网络或接口异常，适当性检查中断");
    }

    public void resetForm() {
        // Clearing the code fires the code watcher, which clears the fields and resets the flow;
        // clearFields then runs once more directly.
        this.codeEdit.setText("");
        this.clearFields();
    }

    /**
     * Submits 12694 for screens 0x4001 to 0x4003, with the flow's code in field 6225 only when it
     * is non-null. entrustType and otcFlag are handled as in submitEntrust, and the packet is
     * saved in firstPacket for resendFirst.
     */
    private void submitWithCode(String code) {
        firstPacket = null;
        requestSeq = 1;
        if (entrustType == null || OtcGlobals.otcFlag) {
            entrustType = "0";
        }
        OtcGlobals.otcFlag = false;
        String functionid = "12694";
        // 提交交易
        TradePacket tradePacket = TradeUtils.createPacket(functionid);
        tradePacket.setString("6002", codeEdit.getText().toString());
        tradePacket.setString("1040", amountEdit.getText().toString());
        tradePacket.setString("1026", bizCode);
        tradePacket.setString("1021", "");
        tradePacket.setString("1019", "");
        tradePacket.setString("1041", amountEdit.getText().toString());
        tradePacket.setInt("1396", requestSeq);
        tradePacket.setString("1010", entrustType);
        tradePacket.setString("2315", "2");
        if (code != null) {
            tradePacket.setString("6225", code);
        }
        firstPacket = tradePacket;
        productCode = codeEdit.getText().toString();
        CryptoPacket[] requestArr = {new CryptoPacket(tradePacket.getData())};
        submitRequest = new TradeRequest(requestArr);
        registRequestListener(submitRequest);
        sendTradeRequest(submitRequest, true);

    }

    private void queryProduct(String code) {
        // Queries a single product: offset 0, one row, filtered by the code in field 6002. It uses
        // 12692 on every screen, redemption screens included.
        TradePacket pktInfo = TradeUtils.createPacket("12692");
        pktInfo.setInt("1206", 0);
        pktInfo.setInt("1277", 1);
        pktInfo.setString("6002", code);
        pktInfo.setString("2315", "2");
        CryptoPacket[] cPackArr = {new CryptoPacket(pktInfo.getData())};
        productRequest = new TradeRequest(cPackArr);
        registRequestListener(productRequest);
        sendTradeRequest(productRequest, true);
    }

    private void showInputError(int errCode) {
        switch (errCode) {
            case 0:
                // A duration of 0 is Toast.LENGTH_SHORT. Error 0 names the screen's own amount
                // label, for example the redemption share label on 0x4003.
                Toast.makeText(this, "请输入" + amountLabel.getText() + "。", 0).show();
                return;
            case 1:
                Toast.makeText(this, "请输入6位产品代码。", 0).show();
                return;
            case 2:
                Toast.makeText(this, "没有股东账号，无法完成委托。", 0).show();
                return;
            default:
                return;
        }
    }

    @Override
    public void onResult(String code) {
        // A successful appropriateness check submits 12694 carrying the code from the flow.
        this.submitWithCode(code);
    }

    public void fillFromRow(TableLayoutGroup.TableRow2 row) {
        // Taps are ignored when the latest list page returned no rows. The code comes from the
        // 6002 column, or "" without one. resetForm clears the old state first, and setting the
        // code then queries the product when it has six characters.
        if (this.rowCount != 0) {
            String[] cell = row.data;
            String code = "";
            int index = 0;
            while (index < this.dataKeys.length) {
                if (this.dataKeys[index].equals("6002")) {
                    code = cell[index];
                }
                index++;
            }
            this.resetForm();
            this.codeEdit.setText(code);
        }
    }

    @Override
    public void onError(String msg) {
        // The message is shown only when present, but the form is always cleared, dropping the
        // code and entrustType.
        if (msg != null) {
            this.promptTrade(msg);
        }
        this.resetForm();
    }
}
