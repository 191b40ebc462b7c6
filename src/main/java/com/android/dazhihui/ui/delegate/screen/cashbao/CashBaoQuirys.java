/*
 * An Android screen that runs one trade query, chosen by the "id_Mark" extra, shows the results as
 * a paged table, and lets the user act on a clicked row. init reads the extras, builds the table
 * and header, and sets up optional date-range and code-search controls. onResume then calls
 * refreshData, which clears the table and asks for the first 20 rows. handleResponse fills the
 * table, keeps the raw rows through saveRowData, and tracks totalCount or hasMore so that
 * scrolling down loads pages of 10. A row click goes through handleRowClick to a detail popup or a
 * dialog whose confirm runs doConfirmAction; the action request's reply shows a message and
 * reloads the list.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.otc.OtcGlobals;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * 现金宝查询
 */
public class CashBaoQuirys extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    /**
     * Table widget that shows the rows; its data model size is the bound checked before any row is
     * read by index.
     */
    private TableLayoutGroup tableLayout;
    /** 表格的头 */
    private String[] headers;
    /** 请求的字段 */
    private String[] fields;
    /** 每次请求的条数 */
    private int requestCount = 20;
    /**
     * Offset of the first row in the current query; handleResponse stores and places the returned
     * rows at this offset.
     */
    private int requestStart = 0;
    /**
     * Number of rows in the last successful query response.
     */
    protected int dataCount = 0;
    /**
     * Total row count read from response key 1289; -1 means no total was given, and hasMore then
     * decides whether more pages are fetched.
     */
    protected int totalCount = -1;
    /**
     * True when the last page came back full (row count equal to requestCount); read only while
     * totalCount is -1.
     */
    private boolean hasMore;
    /**
     * Start and end dates sent as keys 1022 and 1023 by the date-ranged query types 12454, 12456
     * and 12976.
     */
    private String startDate;
    private String endDate;
    /**
     * Counts accepted Query button presses; initHistorySearch seeds the date boxes with defaults
     * only while this is zero.
     */
    private int queryTimes = 0;
    /**
     * Date boxes whose text is validated as eight characters before a history query is sent.
     */
    private EditText startDateEdit;
    private EditText endDateEdit;
    private Button queryButton;
    private Button addReserveButton;
    private EditText codeEdit;
    private Button codeSearchButton;
    private LinearLayout historyLayout;
    /**
     * Picker date parts; months are zero-based, as DatePicker and Calendar give them, and get 1
     * added when written back as text.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    private DzhHeader dzhHeader;
    /** 标题名称 */
    private String nameMark;
    /**
     * Blocks queryHistory while a query is pending; set true again when the query answers, times
     * out or fails with a network exception.
     */
    private boolean isQueryEnabled;
    /** 委托类型 */
    private int idMark;
    /** 报文id */
    private int tradeType;
    /**
     * Index of the last clicked row in the table model; getRowData uses it to fetch the raw row
     * for dialogs and action requests.
     */
    private int selectedIndex;
    /**
     * Clicked row as displayed, holding the formatted strings that showConfirmDialog lists.
     */
    private TableLayoutGroup.TableRow2 selectedRow;
    /** 历史查询 */
    private boolean isHistory;
    /** 代码查询 */
    private boolean isCodeQuery;
    /**
     * When set, a 12382 query always sends 1026 "4" and 2315 "2", and the flag is passed on to the
     * sign screen.
     */
    private boolean isOtcSign;
    /**
     * Value 1 makes 12300 and 12314 rows open action dialogs instead of the detail popup, and
     * shows the add-reserve button and the reserve menu.
     */
    private int markType;
    /**
     * Defaults to "0". Value "1" sets OtcGlobals.currentOtcCode on an already-signed row. Value
     * "2" enables the one-row auto jump and the code-based 12382 query.
     */
    private String idType;
    /**
     * Sent as 6002 on a 12382 query when signing by code with idType "2"; defaults to an empty
     * string.
     */
    private String codeMark;
    /**
     * May be null. When set, it overrides 6002 on a 12382 query and is compared with the first
     * returned row's 1090.
     */
    private String approriatenessCode;
    private boolean isGgtOpen;
    private int shSzType;
    private int protocolTypeMark;
    private boolean isXwrSign;
    /**
     * Code typed in the search box, sent as 6002 on a 12382 code query.
     */
    private String searchCode = "";
    /**
     * Non-blank value that replaces the computed 1026 on 12376 and 12382 queries.
     */
    private String str1026 = null;
    /**
     * Each request is kept so handleResponse can match replies by identity. Sending again replaces
     * the reference, so a reply to an older request of the same kind no longer matches.
     */
    private TradeRequest queryRequest;
    private TradeRequest revokeRequest;
    private TradeRequest cancelReserveRequest;
    private TradeRequest cancelEntrustRequest;
    private TradeRequest availableCashRequest;
    /**
     * Used by date dialog 0. It stores the picked date and rewrites the start box.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
            CashBaoQuirys.this.startYear = year;
            CashBaoQuirys.this.startMonth = month;
            CashBaoQuirys.this.startDay = dayOfMonth;
            CashBaoQuirys.this.updateStartDateText();
        }
    };
    /**
     * Used by date dialog 1. It stores the picked date and rewrites the end box.
     */
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
            CashBaoQuirys.this.endYear = year;
            CashBaoQuirys.this.endMonth = month;
            CashBaoQuirys.this.endDay = dayOfMonth;
            CashBaoQuirys.this.updateEndDateText();
        }
    };
    /**
     * Detail popup, built on first use and reused; only the value views in detailValueViews are
     * refilled each time.
     */
    private SelfPopwindow detailPopwindow;
    private CustomTextView[] detailValueViews;

    /**
     * Runs only for code queries. The button stores the typed code and restarts the query from the
     * first page.
     */
    private void initCodeSearch() {
        if (!isCodeQuery) {
            return;
        }

        findViewById(R.id.rl_codesearch).setVisibility(View.VISIBLE);
        codeEdit = findViewById(R.id.et_code);
        codeSearchButton = findViewById(R.id.btn_codesearch);
        codeSearchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchCode = codeEdit.getText().toString();
                refreshData(true);
            }
        });
    }

    /**
     * Reads the launch extras into fields and picks the table definition for idMark. Row 0 of that
     * definition gives the column titles and row 1 the field keys, and the code pairs headers[i]
     * with fields[i] by index.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        idMark = bundle.getInt("id_Mark");
        nameMark = bundle.getString("name_Mark");
        idType = bundle.getString("id_type");
        // Missing ids become "0" and missing codes become empty, so the later equals calls and
        // setString calls get a non-null string.
        if (idType == null) {
            idType = "0";
        }

        codeMark = bundle.getString("code_mark");
        if (codeMark == null) {
            codeMark = "";
        }

        approriatenessCode = bundle.getString("approriateness_code_mark");
        bundle.getBoolean("cancel_Mark", false);
        isHistory = bundle.getBoolean("History_Mark", false);
        isCodeQuery = bundle.getBoolean("Code_query_Mark", false);
        markType = bundle.getInt("mark_type", 0);
        tradeType = bundle.getInt("trade_trade");
        isGgtOpen = bundle.getBoolean("isggtopen", false);
        shSzType = bundle.getInt("sh_sz_type");
        protocolTypeMark = bundle.getInt("protocoltype");
        isXwrSign = bundle.getBoolean("isxwrsign", false);
        str1026 = bundle.getString("str1026");
        isOtcSign = bundle.getBoolean("otc_sign", false);
        String[][] header;
        // Each query id looks up the definition keyed one above it (12294 uses "12295"), except
        // that 12314 and 12316 share "12315". Other ids leave headers and fields unset.
        switch (idMark) {
            case 12294:
                header = StockRequestFields.lookupCodeLists("12295");
                headers = header[0];
                fields = header[1];
                break;
            case 12298:
                header = StockRequestFields.lookupCodeLists("12299");
                headers = header[0];
                fields = header[1];
                break;
            case 12300:
                header = StockRequestFields.lookupCodeLists("12301");
                headers = header[0];
                fields = header[1];
                break;
            case 12302:
                header = StockRequestFields.lookupCodeLists("12303");
                headers = header[0];
                fields = header[1];
                break;
            case 12310:
                header = StockRequestFields.lookupCodeLists("12311");
                headers = header[0];
                fields = header[1];
                break;
            case 12314:
            case 12316:
                header = StockRequestFields.lookupCodeLists("12315");
                headers = header[0];
                fields = header[1];
                break;
            case 12376:
                header = StockRequestFields.lookupCodeLists("12377");
                headers = header[0];
                fields = header[1];
                break;
            case 12382:
                header = StockRequestFields.lookupCodeLists("12383");
                headers = header[0];
                fields = header[1];
                break;
            case 12454:
                header = StockRequestFields.lookupCodeLists("12455");
                headers = header[0];
                fields = header[1];
                break;
            case 12456:
                header = StockRequestFields.lookupCodeLists("12457");
                headers = header[0];
                fields = header[1];
                break;
            case 12520:
                header = StockRequestFields.lookupCodeLists("12521");
                headers = header[0];
                fields = header[1];
                break;
            case 12976:
                header = StockRequestFields.lookupCodeLists("12977");
                headers = header[0];
                fields = header[1];
                break;
            default:
                break;
        }
    }

    /**
     * Used for 12382 rows under flag 8661 on the financial-agreement screen. An already-signed row
     * (1863 equal to "1") only shows a message; otherwise confirming runs doConfirmAction, which
     * for 12382 opens the sign screen unless tradeType is 12316.
     */
    private void showFinancialSignDialog() {
        Hashtable<String, String> reg = getRowData(selectedIndex);
        if (reg == null) {
            return;
        }

        String status = Functions.nullToEmpty(reg.get("1863"));
        if (status.equals("1")) {
            if (idType.equals("1")) {
                // Sets the global OTC code only when idType is "1", before reporting the row as
                // signed.
                OtcGlobals.currentOtcCode = "1";
            }
            promptTrade("\t\t已签署");
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.warn));
        dialog.setContentText("您确定签署" + reg.get("1090") + "协议吗？");
        dialog.setCancelable(false);
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            /** 确定 */
            public void onListener() {
                doConfirmAction();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(CashBaoQuirys.this);
    }

    /**
     * Opens the reserve screen with id_Mark 0 to add a new reserve.
     */
    private void addReserve() {
        Bundle bundle = new Bundle();
        bundle.putInt("id_Mark", 0);
        bundle.putString("name_Mark", "新增预约取款");
        startScreen(CashBaoReserve.class, bundle);
    }

    /**
     * Cancelling goes through a second confirmation. On confirm, doConfirmAction sends the 12312
     * cancel request for idMark 12314.
     */
    private void cancelReserve() {
        showConfirmDialog();
    }

    /**
     * Opens the reserve screen in modify mode (id_Mark 1). A fresh reserve uses id_Mark 0. This
     * method does nothing when the selected row has no data.
     */
    private void modifyReserveAmount() {
        Hashtable<String, String> reg = getRowData(selectedIndex);
        if (reg == null) {
            return;
        }
        String date = Functions.nullToEmpty(reg.get("1287"));
        String id = Functions.nullToEmpty(reg.get("1800"));
        String fundcode = Functions.nullToEmpty(reg.get("1090"));
        String fundcompany = Functions.nullToEmpty(reg.get("1186"));
        Bundle bundle = new Bundle();
        // Only keys 1800, 1090 and 1287 reach the reserve screen.
        bundle.putString("id_callARG", id);
        bundle.putString("id_fundcode", fundcode);
        bundle.putString("id_DATE", date);
        bundle.putInt("id_Mark", 1);
        bundle.putString("name_Mark", "修改金额");
        startScreen(CashBaoReserve.class, bundle);
    }

    /**
     * Copies the selected raw row into the extras for CashBaoElectronSign. A row whose 1871 is "0"
     * is refused, while a missing 1871 becomes empty and is allowed.
     */
    private void goElectronSign() {
        Hashtable<String, String> reg = getRowData(selectedIndex);
        String isSign = Functions.nullToEmpty(reg.get("1871"));
        if (isSign.equals("0")) {
            promptTrade("不允许签约");
            return;
        }

        String accountType = Functions.nullToEmpty(reg.get("1021"));
        String business = Functions.nullToEmpty(reg.get("1862"));
        String count = Functions.nullToEmpty(reg.get("1043"));
        String signType = Functions.nullToEmpty(reg.get("1819"));
        String fundCode = Functions.nullToEmpty(reg.get("1090"));
        String compay = Functions.nullToEmpty(reg.get("1115"));
        String protocolCode = Functions.nullToEmpty(reg.get("1864"));
        String promptText = Functions.nullToEmpty(reg.get("1865"));
        String protocolContent = Functions.nullToEmpty(reg.get("1866"));
        String protocolType = Functions.nullToEmpty(reg.get("1867"));
        String id = Functions.nullToEmpty(reg.get("1800"));
        Bundle b = new Bundle();
        b.putInt("id_Mark", idMark);
        b.putString("id_fundcode", fundCode);
        b.putString("id_fundcompany", compay);
        b.putString("id_document", protocolType);
        b.putString("id_callARG", id);
        b.putString("id_protocol", protocolCode);
        b.putString("id_prompttext", promptText);
        b.putString("id_signtype", signType);
        b.putString("id_accounttype", accountType);
        b.putString("id_type", idType);
        b.putBoolean("otc_sign", isOtcSign);
        // Only the first matching case adds its extras, so name_Mark is passed only for GGT, xwr
        // or financial-agreement launches.
        if (isGgtOpen) {
            b.putInt("sh_sz_type", shSzType);
            b.putString("name_Mark", nameMark);
            b.putBoolean("isggtopen", true);
        } else if (isXwrSign) {
            b.putString("name_Mark", nameMark);
            b.putBoolean("isxwrsign", isXwrSign);
        } else if (nameMark.equals(getResources().getString(R.string.CashBaoMenu_JHZCGLJHDZHT))) {
            b.putBoolean("isjhzcgljhdzht", true);
        } else if (nameMark.equals(getResources().getString(R.string.TradeMenu_FinancialAgreement))) {
            b.putString("name_Mark", nameMark);
        }

        startScreen(CashBaoElectronSign.class, b);
        // This screen closes after launching, except on the financial-agreement screen, which
        // stays and reloads in onResume when the user comes back.
        if (!nameMark.equals(getResources().getString(R.string.TradeMenu_FinancialAgreement))) {
            finish();
        }
    }

    /**
     * tradeType 12316 takes precedence over idMark and always sends the cancel-entrust request.
     * Ids not listed do nothing.
     */
    private void doConfirmAction() {
        if (tradeType == 12316) {
            sendCancelEntrustRequest();
            return;
        }
        switch (idMark) {
            case 12300:
                sendRevokeRequest();
                break;
            case 12314:
                sendCancelReserveRequest();
                break;
            case 12316:
                sendCancelEntrustRequest();
                break;
            case 12376:
            case 12382:
                goElectronSign();
                break;
            case 12520:
                sendAvailableCashRequest();
                break;
        }
    }

    /**
     * Needs headers from initData. It styles the table and wires paging and row clicks.
     */
    private void initViews() {
        dzhHeader = findViewById(R.id.mainmenu_upbar);
        // The simple header style is applied before setup for 12382.
        if (idMark == 12382) {
            dzhHeader.setSimpleStyle();
        }

        dzhHeader.setup(this, this);
        LinearLayout layout = findViewById(R.id.historysearch_layout01);
        tableLayout = findViewById(R.id.entrustable_tableLayout_h);
        tableLayout.setHeaderColumn(headers);
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(true);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        tableLayout.setLeftPadding(25);
        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        // Pulling up reloads 20 rows from offset 0. Pulling down asks for 10 rows from the current
        // end. For example, after a full first page with no total, start 20 requests rows 20 to
        // 29; with totalCount 25, start 25 just stops the loading indicator.
        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            public void loadingUp() {
                CashBaoQuirys.this.requestCount = 20;
                CashBaoQuirys.this.requestStart = 0;
                CashBaoQuirys.this.sendQueryRequest(false);
            }

            public void loadingDown(int start) {
                if (CashBaoQuirys.this.totalCount == -1) {
                    if (CashBaoQuirys.this.hasMore) {
                        CashBaoQuirys.this.requestCount = 10;
                        CashBaoQuirys.this.requestStart = start;
                        CashBaoQuirys.this.sendQueryRequest(false);
                    } else {
                        tableLayout.finishLoading();
                    }
                } else if (start >= CashBaoQuirys.this.totalCount) {
                    tableLayout.finishLoading();
                } else {
                    CashBaoQuirys.this.requestCount = 10;
                    CashBaoQuirys.this.requestStart = start;
                    CashBaoQuirys.this.sendQueryRequest(false);
                }
            }
        });
        // The index and row are stored before dispatch because every dialog and action reads them
        // from fields.
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            public void onTablePlateClick(TableLayoutGroup.TableRow2 paras) {
            }

            public void onTableRowClick(TableLayoutGroup.TableRow2 paras, int index) {
                selectedIndex = index;
                selectedRow = paras;
                handleRowClick();
            }

            public void onTableColumnClick(TableLayoutGroup.TableRow2 paras, int row, int col) {
            }

            public void onTableHeaderClick(int col) {
            }
        });

        initAddReserveButton();
    }

    /**
     * Guards the index to 0..size-1; with 3 rows, index 3 returns. Signed rows get the same
     * handling as in showFinancialSignDialog. Otherwise it lists each column and confirms through
     * doConfirmAction.
     */
    private void showConfirmDialog() {
        if (selectedIndex < 0 || selectedIndex > tableLayout.getDataModel().size() - 1) {
            return;
        }

        Hashtable<String, String> reg = getRowData(selectedIndex);
        if (reg == null) {
            return;
        }

        String status = Functions.nullToEmpty(reg.get("1863"));
        if (status.equals("1")) {
            if (idType.equals("1")) {
                OtcGlobals.currentOtcCode = "1";
            }
            promptTrade("\t\t已签署");
            return;
        }

        // Uses the formatted display strings of the clicked row, not the raw row.
        String[] data = selectedRow.data;
        if (data == null) {
            return;
        }

        DialogModel model = DialogModel.create();
        int len = fields.length;
        for (int i = 0; i < len; i++) {
            model.add(headers[i] + ":", data[i]);
        }

        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(nameMark);
        dialog.setListData(model.getTableList());
        dialog.setContentText("你确认吗？");
        dialog.setCancelable(false);
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            /** 确定 */
            public void onListener() {
                doConfirmAction();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(CashBaoQuirys.this);
    }

    /**
     * The button is shown and wired only for 12314 with markType 1; otherwise it stays as the
     * layout defines it.
     */
    private void initAddReserveButton() {
        addReserveButton = findViewById(R.id.Button01);
        if (idMark == 12314 && markType == 1) {
            addReserveButton.setVisibility(View.VISIBLE);
            addReserveButton.setText("新增预约");
            addReserveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    addReserve();
                }
            });
        }
    }

    /**
     * Sends request 12008 carrying the selected row's 1800. Its reply is handled together with the
     * other action requests.
     */
    private void sendAvailableCashRequest() {
        String id = String.valueOf(12008);
        String xw = Functions.nullToEmpty((String) getRowData(selectedIndex).get("1800"));
        TradePacket tradePacket = TradeUtils.createPacket(id);
        tradePacket.setString("1800", xw);
        CryptoPacket[] ps = {new CryptoPacket(tradePacket.getData())};
        availableCashRequest = new TradeRequest(ps);
        registRequestListener(availableCashRequest);
        sendRequest(availableCashRequest, true);
    }

    /**
     * Sends request 12306 with the selected row's 1042, 1090 and 1800.
     */
    private void sendRevokeRequest() {
        String id = String.valueOf(12306);
        Hashtable<String, String> reg = getRowData(selectedIndex);
        String fund = Functions.nullToEmpty(reg.get("1090"));
        String num = Functions.nullToEmpty(reg.get("1800"));
        String zw = Functions.nullToEmpty(reg.get("1042"));
        TradePacket tradePacket = TradeUtils.createPacket(id);
        tradePacket.setString("1042", zw);
        tradePacket.setString("1090", fund);
        tradePacket.setString("1800", num);
        CryptoPacket[] ps = {new CryptoPacket(tradePacket.getData())};
        revokeRequest = new TradeRequest(ps);
        registRequestListener(revokeRequest);
        sendRequest(revokeRequest, true);
    }

    /**
     * Sends request 12312 with 1026 fixed to "2", plus the row's 1287, 1192, 1090, 1186 and 1800.
     */
    private void sendCancelReserveRequest() {
        String id = String.valueOf(12312);
        Hashtable<String, String> reg = getRowData(selectedIndex);
        String date = Functions.nullToEmpty(reg.get("1192"));
        String fund = Functions.nullToEmpty(reg.get("1090"));
        String num = Functions.nullToEmpty(reg.get("1800"));
        String businessNum = Functions.nullToEmpty(reg.get("1287"));
        String fundcompany = Functions.nullToEmpty(reg.get("1186"));
        TradePacket tradePacket = TradeUtils.createPacket(id);
        tradePacket.setString("1026", "2");
        tradePacket.setString("1287", businessNum);
        tradePacket.setString("1192", date);
        tradePacket.setString("1090", fund);
        tradePacket.setString("1186", fundcompany);
        tradePacket.setString("1800", num);
        CryptoPacket[] ps = {new CryptoPacket(tradePacket.getData())};
        cancelReserveRequest = new TradeRequest(ps);
        registRequestListener(cancelReserveRequest);
        sendRequest(cancelReserveRequest, true);
    }

    /**
     * Sends request 12316 with the row's 1115, 1090 and 1800.
     */
    private void sendCancelEntrustRequest() {
        String id = String.valueOf(12316);
        Hashtable<String, String> reg = getRowData(selectedIndex);
        String fund = Functions.nullToEmpty(reg.get("1090"));
        String num = Functions.nullToEmpty(reg.get("1800"));
        String fundcompany = Functions.nullToEmpty(reg.get("1115"));
        TradePacket tradePacket = TradeUtils.createPacket(id);
        tradePacket.setString("1115", fundcompany);
        tradePacket.setString("1090", fund);
        tradePacket.setString("1800", num);
        CryptoPacket[] ps = {new CryptoPacket(tradePacket.getData())};
        cancelEntrustRequest = new TradeRequest(ps);
        registRequestListener(cancelEntrustRequest);
        sendRequest(cancelEntrustRequest, true);
    }

    /**
     * Reserve row dialog. It lists raw values formatted per field and offers cancel, which asks
     * for confirmation again, and modify amount.
     */
    private void showReserveDialog() {
        if (selectedIndex < 0 || selectedIndex > tableLayout.getDataModel().size() - 1) {
            return;
        }

        Hashtable<String, String> reg = getRowData(selectedIndex);
        if (reg == null) {
            return;
        }

        DialogModel model = DialogModel.create();
        for (int i = 0; i < fields.length; i++) {
            model.add(headers[i] + ":", TradeUtils.formatValue(fields[i], reg.get(fields[i])));
        }

        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(nameMark);
        dialog.setListData(model.getTableList());
        dialog.setButtonMode(2);
        dialog.setConfirmButton("撤销", new ConfirmDialog.ConfirmListener() {
            /** 撤销 */
            public void onListener() {
                cancelReserve();
            }
        });
        dialog.setConfirm2Button("修改金额", new ConfirmDialog.ConfirmListener() {
            /** 修改金额 */
            public void onListener() {
                modifyReserveAmount();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(CashBaoQuirys.this);
    }

    /**
     * Writes the year, then two-digit month and day. Month index 2 and day 5 produce "03" and "05"
     * after the year.
     */
    private void updateStartDateText() {
        startDateEdit.setText(new StringBuilder().append(formatTwoDigits(startYear)).append(formatTwoDigits(startMonth + 1)).append(formatTwoDigits(startDay)));
    }

    private void updateEndDateText() {
        endDateEdit.setText(new StringBuilder().append(formatTwoDigits(endYear)).append(formatTwoDigits(endMonth + 1)).append(formatTwoDigits(endDay)));
    }

    /**
     * Pads single-digit values: 3 gives "03", 12 stays "12".
     */
    private static String formatTwoDigits(int value) {
        if (value >= 10) {
            return String.valueOf(value);
        }

        return "0" + String.valueOf(value);
    }

    /**
     * Chooses the action for a clicked row: tradeType 12316 first, then per idMark. Ids not listed
     * show the read-only detail popup.
     */
    public void handleRowClick() {
        if (tradeType == 12316) {
            showConfirmDialog();
            return;
        }

        switch (idMark) {
            case 12300:
                if (markType == 1) {
                    showConfirmDialog();
                } else {
                    showDetailPopwindow();
                }
                break;
            case 12314:
                if (markType == 1) {
                    showReserveDialog();
                } else {
                    showDetailPopwindow();
                }

                break;
            case 12316:
            case 12376:
                showConfirmDialog();
                break;
            case 12382:
                // The financial sign dialog is used only when the flag is 8661 and the title
                // matches the financial-agreement string.
                if (AppConfig.getFlag() == 8661 && nameMark.equals(getResources().getString(R.string.TradeMenu_FinancialAgreement))) {
                    showFinancialSignDialog();
                } else {
                    showConfirmDialog();
                }
                break;
            case 12520:
                showEntrustDetailDialog();
                break;
            default:
                showDetailPopwindow();
                break;
        }
    }

    /**
     * Shows the 12520 entrust details from the raw row, with product code and name joined.
     * Confirming sends the 12008 request unless tradeType is 12316.
     */
    public void showEntrustDetailDialog() {
        if (selectedIndex < 0 || selectedIndex > tableLayout.getDataModel().size() - 1) {
            return;
        }

        Hashtable<String, String> reg = getRowData(selectedIndex);
        if (reg == null) {
            return;
        }

        String businessdate = Functions.nullToEmpty(reg.get("1038"));
        String businesstime = Functions.nullToEmpty(reg.get("1039"));
        String fundcode = Functions.nullToEmpty(reg.get("1090"));
        String fundname = Functions.nullToEmpty(reg.get("1091"));
        String balance = Functions.nullToEmpty(reg.get("1111"));
        String resultcode = Functions.nullToEmpty(reg.get("1027"));
        DialogModel model = DialogModel.create();
        model.add("委托日期:", businessdate);
        model.add("委托时间:", businesstime);
        model.add("委托产品:", fundcode + fundname);
        model.add("巨额赎回:", balance);
        model.add("巨额赎回:", resultcode);
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(nameMark);
        dialog.setListData(model.getTableList());
        dialog.setCancelable(false);
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            /** 确定 */
            public void onListener() {
                doConfirmAction();
            }
        });

        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(CashBaoQuirys.this);
    }

    /**
     * Read-only popup of every column for the clicked row; an out-of-range index or an empty row
     * does nothing.
     */
    public void showDetailPopwindow() {
        if (selectedIndex < 0 || selectedIndex > tableLayout.getDataModel().size() - 1) {
            return;
        }

        String[] header = headers;
        String[] field = fields;
        Hashtable<String, String> reg = getRowData(selectedIndex);
        if (reg == null || reg.size() <= 0) {
            return;
        }

        String code;
        int size = header.length;
        // Built once with one row per header. Reuse is sound because headers do not change after
        // initData.
        if (detailPopwindow == null) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fund_detail_popwin, null);
            TableLayout tableView = layout.findViewById(R.id.auto_table);
            TableRow[] tableRow = new TableRow[size];
            CustomTextView[] desc = new CustomTextView[size];
            detailValueViews = new CustomTextView[size];
            for (int i = 0; i < header.length; i++) {
                tableRow[i] = new TableRow(this);
                tableRow[i].setGravity(Gravity.CENTER);
                desc[i] = new CustomTextView(this);
                desc[i].setWidth(0);
                desc[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
                desc[i].setTextColor(0xff6478b5);
                desc[i].setGravity(Gravity.LEFT);
                desc[i].setMaxSize(50);
                desc[i].setPadding(50, 5, 10, 5);
                tableRow[i].addView(desc[i]);
                desc[i].setText(header[i]);
                detailValueViews[i] = new CustomTextView(this);
                detailValueViews[i].setWidth(0);
                detailValueViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
                detailValueViews[i].setTextColor(getResources().getColor(R.color.black));
                detailValueViews[i].setGravity(Gravity.LEFT);
                detailValueViews[i].setMaxSize(50);
                detailValueViews[i].setPadding(50, 5, 50, 5);
                tableRow[i].addView(detailValueViews[i]);
                detailValueViews[i].setText("--");
                tableView.addView(tableRow[i]);
            }

            detailPopwindow = new SelfPopwindow(this);
            detailPopwindow.setContent(layout);
            detailPopwindow.setTitle("详情");
        }

        // Blank values, after trimming, show "--". Others show the untrimmed raw value formatted
        // for its field.
        for (int i = 0; i < size; i++) {
            code = Functions.nullToEmpty(reg.get(field[i]));
            code = code.trim();
            if (!TextUtils.isEmpty(code)) {
                detailValueViews[i].setText(TradeUtils.formatValue(field[i], reg.get(field[i])));
            } else {
                detailValueViews[i].setText("--");
            }
        }

        detailPopwindow.showAt(getWindow().getDecorView());
    }

    /**
     * Runs only when no query is pending. It restarts at offset 0 with the dates from the boxes
     * and blocks further queries until a reply arrives.
     */
    public void queryHistory() {
        if (!isQueryEnabled) {
            return;
        }

        requestStart = 0;
        tableLayout.clearData();
        startDate = startDateEdit.getText().toString();
        endDate = endDateEdit.getText().toString();
        sendQueryRequest(true);
        isQueryEnabled = false;
    }

    /**
     * The back tag closes the screen; every tag is reported as handled.
     */
    public boolean OnChildClick(View view) {
        switch (((Integer) view.getTag()).intValue()) {
            case DzhHeader.TAG_BACK:
                finish();
                return true;
        }

        return true;
    }

    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        dzhHeader.refreshLookFace();
    }

    public void createTitleObj(Context mc, DzhHeader.TitleConfig titleconfig) {
        titleconfig.style = 40;
        // The header title comes from the name_Mark extra.
        titleconfig.title = nameMark;
        titleconfig.listener = this;
    }

    public void getTitle(DzhHeader header) {
        dzhHeader = header;
    }

    /**
     * Handles replies only when checkConnected accepts the packet. Query replies rebuild rows;
     * action replies show a message and reload.
     */
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        TradeResponse2 res2 = (TradeResponse2) response;
        CryptoPacket cp = res2.getTradePack();
        if (!CryptoPacket.checkConnected(cp, this)) {
            return;
        }

        if (request == queryRequest) {
            TradePacket tradePacket = TradePacket.parse(cp.getPayload());
            // A failed query still re-enables queries so the user can retry.
            if (!tradePacket.isSuccess()) {
                promptTrade(tradePacket.getMessage());
                isQueryEnabled = true;
                return;
            }

            isQueryEnabled = true;
            totalCount = tradePacket.getInt("1289");
            dataCount = tradePacket.getRowCount();
            // Example: a request for 10 that returns 10 sets hasMore, so the next pull-down
            // fetches more; one that returns 7 stops paging.
            if (totalCount == -1) {
                if (dataCount == requestCount) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
            }

            // An empty reply on an empty table shows the no-record background and skips the row
            // handling below.
            if (dataCount == 0 && tableLayout.getDataModel().size() <= 0) {
                tableLayout.setBackgroundResource(R.drawable.norecord);
                return;
            }

            tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
            List<TableLayoutGroup.TableRow2> dataModelArr = new ArrayList<>();
            String value;
            if (dataCount > 0) {
                for (int i = 0; i < dataCount; i++) {
                    TableLayoutGroup.TableRow2 tr = new TableLayoutGroup.TableRow2();
                    tr.data = new String[headers.length];
                    tr.colors = new int[headers.length];
                    for (int j = 0; j < headers.length; j++) {
                        try {
                            // A value that cannot be read becomes "-" before formatting, so one
                            // bad field does not stop the row.
                            value = tradePacket.getString(i, fields[j]).trim();
                            tr.data[j] = value;
                        } catch (Exception e) {
                            tr.data[j] = "-";
                        }

                        tr.data[j] = TradeUtils.formatValue(fields[j], tr.data[j]);
                        tr.colors[j] = getResources().getColor(R.color.list_header_text_color);
                    }

                    dataModelArr.add(tr);
                }

                // Raw rows are saved at the same offset as the displayed rows, so
                // getRowData(index) and the table index match.
                saveRowData(tradePacket, requestStart);
                tableLayout.refreshData(dataModelArr, requestStart);
            }

            //只有一条数据时，自动跳到电子签署
            if (dataCount == 1 && (idType.equals("2") || isGgtOpen)) {
                // Points selectedIndex at the single returned row so goElectronSign reads it.
                selectedIndex = requestStart;
                goElectronSign();
            } else if (dataCount > 0 && idMark == 12382) {
                //首条记录的代码与传入的代码一致时，直接跳到CashBaoElectronSign
                // Compares only the first row's 1090 code; a null approriatenessCode counts as an
                // empty code here.
                if (Functions.nullToEmpty(approriatenessCode).equals(Functions.nullToEmpty(tradePacket.getString(0, "1090")))) {
                    // The first returned row sits at requestStart, which is why selectedIndex is
                    // set to it.
                    selectedIndex = requestStart;
                    goElectronSign();
                }
            }
        } else if (request == revokeRequest || request == cancelEntrustRequest || request == cancelReserveRequest || request == availableCashRequest) {
            TradePacket tradePacket = TradePacket.parse(cp.getPayload());
            if (!tradePacket.isSuccess()) {
                promptTrade(tradePacket.getMessage());
                return;
            }

            promptTrade(tradePacket.getString(0, "1208"));
            refreshData(false);
        }
    }

    /**
     * A query timeout re-enables queries and ends the loading indicator. The network error prompt
     * appears only when this screen is the current activity.
     */
    public void handleTimeout(NetRequest response) {
        super.handleTimeout(response);
        if (response == queryRequest) {
            isQueryEnabled = true;
            tableLayout.finishLoading();
        }

        if (this == AppContext.getInstance().getCurrentActivity()) {
            promptNetError(1);
        }
    }

    /**
     * The order matters: the layout must exist before views are found, initData sets headers and
     * idMark before initViews uses them, and initHistorySearch sets the dates before onResume
     * sends the first query.
     */
    public void init(Bundle bundle) {
        setContentView(R.layout.trade_tianfufund_query);
        initData();
        initViews();
        initHistorySearch();
        initCodeSearch();
    }

    /**
     * Same recovery as a timeout, with error prompt 9.
     */
    public void netException(NetRequest response, Exception exception) {
        super.netException(response, exception);
        if (response == queryRequest) {
            isQueryEnabled = true;
            tableLayout.finishLoading();
        }

        if (this == AppContext.getInstance().getCurrentActivity()) {
            promptNetError(9);
        }
    }

    /**
     * Dialog ids 0 and 1 come from the date boxes. Activity creates each managed dialog once and
     * caches it, so it opens with the date parts held when first shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                DatePickerDialog d = new DatePickerDialog(this, startDateListener, startYear, startMonth, startDay);
                d.setTitle("请选择开始日期");
                return d;
            case 1:
                DatePickerDialog d2 = new DatePickerDialog(this, endDateListener, endYear, endMonth, endDay);
                d2.setTitle("请选择结束日期");
                return d2;
        }

        return null;
    }

    /**
     * The reserve menu appears only for 12314 with markType 1; returning false shows no menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (idMark == 12314 && markType == 1) {
            inflater.inflate(R.menu.trade_cashbao_reserve, menu);
            return true;
        }

        return false;
    }

    /**
     * Key code 84 opens the stock search screen, and the event still goes to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 84) {
            startScreen(SearchStockScreen.class);
        }

        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Touches reaching the activity are reported as not consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Menu actions act only on the 12314 screen: modify opens the reserve screen, cancel asks for
     * confirmation.
     */
    public void onOptionMenuSelect(int itemId) {
        if (idMark == 12314) {
            if (itemId == R.id.menu_modify) {
                modifyReserveAmount();
            } else if (itemId == R.id.menu_cancel) {
                cancelReserve();
            }
        }
    }

    /**
     * Reloads on every resume, including the return from the reserve or sign screens.
     */
    public void onResume() {
        super.onResume();
        refreshData(true);
    }

    /**
     * Both dates default to TradeUtils.getCurrentDate(). History screens start from
     * TradeUtils.getDate(-6), show the date panel and wire the pickers and the Query button.
     */
    public void initHistorySearch() {
        historyLayout = findViewById(R.id.historysearch_layout01);
        startDateEdit = findViewById(R.id.historysearch_et1);
        endDateEdit = findViewById(R.id.historysearch_et2);
        queryButton = findViewById(R.id.historysearch_button1);
        startDate = TradeUtils.getCurrentDate();
        endDate = TradeUtils.getCurrentDate();
        if (isHistory) {
            startDate = TradeUtils.getDate(-6);
            historyLayout.setVisibility(View.VISIBLE);
            // Seeds the boxes only before the first query. Later calls read the boxes back, so the
            // user's dates are kept.
            if (queryTimes == 0) {
                startDateEdit.setText(startDate);
                endDateEdit.setText(endDate);
            } else {
                startDate = startDateEdit.getText().toString();
                endDate = endDateEdit.getText().toString();
            }

            startDateEdit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showDialog(0);
                }
            });
            endDateEdit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showDialog(1);
                }
            });
            queryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Checks in order: a missing date gives error 0, a length other than 8 gives
                    // error 1, and a start after the end gives error 2. Both dates are eight-digit
                    // strings, so string order matches numeric order.
                    if (startDateEdit.getText().toString().length() == 0 || endDateEdit.getText().toString().length() == 0) {
                        showDateError(0);
                    } else if (startDateEdit.getText().toString().length() != 8 || endDateEdit.getText().toString().length() != 8) {
                        showDateError(1);
                    } else if (startDateEdit.getText().toString().compareTo(endDateEdit.getText().toString()) > 0) {
                        showDateError(2);
                    } else {
                        queryHistory();
                        queryTimes++;
                    }
                }
            });
            // Seeds the start picker from the box text, which must then hold eight digits. The
            // month becomes zero-based. The end picker starts at the current Calendar date.
            startYear = Integer.valueOf(startDateEdit.getText().toString().substring(0, 4)).intValue();
            startMonth = Integer.valueOf(startDateEdit.getText().toString().substring(4, 6)).intValue() - 1;
            startDay = Integer.valueOf(startDateEdit.getText().toString().substring(6, 8)).intValue();
            Calendar c = Calendar.getInstance();
            endYear = c.get(Calendar.YEAR);
            endMonth = c.get(Calendar.MONTH);
            endDay = c.get(Calendar.DAY_OF_MONTH);
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps error ids to messages; any id other than 0 or 1 reports a start date later than the end
     * date.
     */
    public void showDateError(int id) {
        if (id == 0) {
            promptTrade("　　起始日期和结束日期都必须填写。");
        } else if (id == 1) {
            promptTrade("　　起始日期、结束日期未填写完整。");
        } else {
            promptTrade("　　起始日期,不能比结束日期晚。");
        }
    }

    /**
     * Builds the query packet for idMark and sends it as the new queryRequest. Nothing is sent
     * when not logged in.
     */
    private void sendQueryRequest(boolean bool) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }

        TradePacket tradePacket = null;
        switch (idMark) {
            case 12294:
            case 12298:
            case 12300:
            case 12302:
            case 12310:
            case 12314:
            case 12520:
                tradePacket = TradeUtils.createPacket(String.valueOf(idMark));
                break;
            case 12316:
                // The 12316 screen reuses the 12314 query packet.
                tradePacket = TradeUtils.createPacket("12314");
                break;
            case 12376:
                tradePacket = TradeUtils.createPacket(String.valueOf(idMark));
                // 按开通类型和券商填写1026
                if (isGgtOpen) {
                    if (protocolTypeMark == 0) {
                        tradePacket.setString("1026", "0");
                    } else if (shSzType == 0) {
                        tradePacket.setString("1026", "4");
                    } else if (shSzType == 1) {
                        tradePacket.setString("1026", "9");
                    }
                } else if (isXwrSign) {
                    tradePacket.setString("1026", "5");
                } else {
                    int brokerId = AppConfig.getFlag();
                    if (brokerId == 8606 || brokerId == 8621 || brokerId == 8657 || brokerId == 8661 || brokerId == 8662) {
                        tradePacket.setString("1026", "0");
                    } else if (brokerId == 8626) {
                        tradePacket.setString("1026", "6");
                    } else if (brokerId == 8665) {
                        if (protocolTypeMark == 0) {
                            tradePacket.setString("1026", "0");
                        } else {
                            tradePacket.setString("1026", "");
                        }
                    } else {
                        tradePacket.setString("1026", "");
                    }
                }

                if (str1026 != null && str1026.trim().length() > 0) {
                    tradePacket.setString("1026", str1026);
                }

                break;
            case 12382:
                tradePacket = TradeUtils.createPacket(String.valueOf(idMark));
                // 1026 and 6002 are assigned in order, so later steps win. With str1026 set and
                // isOtcSign true, 1026 ends as "4". A non-null approriatenessCode replaces any
                // earlier 6002.
                if (isCodeQuery) {
                    tradePacket.setString("6002", searchCode);
                } else if (AppConfig.isSignByCode()) {
                    if (idType.equals("2")) {
                        tradePacket.setString("1026", "4");
                        tradePacket.setString("6002", codeMark);
                    }
                } else if (AppConfig.getFlag() == 8606) {
                    tradePacket.setString("1026", "4");
                }

                if (str1026 != null && str1026.trim().length() > 0) {
                    tradePacket.setString("1026", str1026);
                }

                if (isOtcSign) {
                    tradePacket.setString("1026", "4");
                    tradePacket.setString("2315", "2");
                }

                if (approriatenessCode != null) {
                    tradePacket.setString("6002", approriatenessCode);
                }

                break;
            case 12454:
                tradePacket = TradeUtils.createPacket(String.valueOf(idMark));
                // Date-ranged queries send the range together with the paging offset 1206 and the
                // count 1277.
                tradePacket.setString("1022", startDate);
                tradePacket.setString("1023", endDate);
                tradePacket.setInt("1206", requestStart);
                tradePacket.setInt("1277", requestCount);
                tradePacket.setString("1214", "");
                break;
            case 12456:
                tradePacket = TradeUtils.createPacket(String.valueOf(idMark));
                tradePacket.setString("1022", startDate);
                tradePacket.setString("1023", endDate);
                tradePacket.setInt("1206", requestStart);
                tradePacket.setInt("1277", requestCount);
                break;
            case 12976:
                tradePacket = TradeUtils.createPacket(String.valueOf(idMark));
                tradePacket.setString("1022", startDate);
                tradePacket.setString("1023", endDate);
                tradePacket.setInt("1206", requestStart);
                tradePacket.setInt("1277", requestCount);
                break;
            default:
                break;
        }

        CryptoPacket[] ps = {new CryptoPacket(tradePacket.getData())};
        queryRequest = new TradeRequest(ps);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, bool);
    }

    /**
     * Clears the table and asks again for the first 20 rows; the flag is passed on to sendRequest.
     */
    private void refreshData(boolean bool) {
        tableLayout.clearData();
        tableLayout.clearData();
        tableLayout.postInvalidate();
        requestStart = 0;
        requestCount = 20;
        sendQueryRequest(bool);
    }
}
