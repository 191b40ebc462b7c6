/*
 * Lists quick cash reservation records in a paged table and lets the user submit a reservation for
 * a chosen product. init reads the title from the intent extra name_Mark, takes column headers and
 * field keys from StockRequestFields for 12301, sets up the table and sends a 12310 list query
 * built from pageStart and requestSize. Each list reply is turned into rows, stored with
 * saveRowData at pageStart and drawn at that position. The first reply with rows fills the detail
 * fields from row 0, and tapping a row refills them from that row. The submit button checks two
 * fields, shows a confirm dialog built from the detail fields, and sends a 12888 packet.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 快速取款查询类
 *
 */
public class CashBaoQuickCash1 extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private ScrollView scrollView;
    /*
     * 快取预约列表相关
     */
    protected int totalCount = 0;// 总共数据记录个数
    /**
     * requestSize and pageStart are shared state: the loading listener sets them and
     * requestEntrustList writes them into fields 1277 and 1206. handleResponse reads pageStart
     * when a reply arrives, not the value it had when the request was sent.
     */
    private int requestSize = 20;
    private int pageStart = 0;
    // 记录条数
    protected int recordCount = 0;
    // 委托查询列表控件
    private TableLayoutGroup entrustTable;
    /**
     * headerNames and fieldKeys are parallel arrays: column j shows each reply row's value for
     * fieldKeys[j].
     */
    private String[] headerNames;
    private String fieldKeys[];
    // 商品代码
    private EditText stockCodeEdit;
    // 商品名称
    private EditText stockNameEdit;
    // 登记公司
    private EditText regiEdit;
    /**
     * Set from field 1115 of row 0 by fillDetail and of the tapped row by fillSelectedRow. It
     * stays null until a list reply with rows arrives.
     */
    private String shareholderCode;
    private EditText amountEdit;
    // 可取现份额
    private EditText canEdit;
    // 预约快取份额
    private TextView operateText;
    // 提交请求
    private TradeRequest submitRequest;
    /**
     * Stored on each row tap, but the detail fill reads selectedIndex rather than this row.
     */
    private TableLayoutGroup.TableRow2 selectedRow;
    //委托列表请求
    private TradeRequest entrustListRequest;
    /**
     * 是否需要填充详情
     */
    private boolean needFillDetail = false;
    private Button submitButton;
    //TopBar
    private DzhHeader header;
    private String title;
    // 选择的行
    private int selectedIndex;

    @Override
    public void init(Bundle savedInstanceState) {
        // With no extras the title stays null, and createTitleObj passes that null on as the
        // header title.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("name_Mark");
        }
        // 设置表头栏目
        String[][] lookupCodeLists = StockRequestFields.lookupCodeLists(String.valueOf(12301));
        // Index 0 of the lookup holds header labels and index 1 the matching field keys. Both are
        // set here, before the table header is configured and before any reply is parsed.
        headerNames = lookupCodeLists[0];
        fieldKeys = lookupCodeLists[1];
        setContentView(R.layout.trade_cashbao_quickcash1);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        stockCodeEdit = (EditText) findViewById(R.id.StockCodeEdit);

        stockNameEdit = (EditText) findViewById(R.id.StockNameEdit);
        amountEdit = (EditText) findViewById(R.id.AmountEdit);
        Spinner stateEdit = (Spinner) findViewById(R.id.StateEdit);

        canEdit = (EditText) findViewById(R.id.CanEdit);

        /** 预约快取份额 */
        operateText = (TextView) findViewById(R.id.OperateText);

        TextView dateText = (TextView) findViewById(R.id.DateText);
        TextView canTv = (TextView) findViewById(R.id.canTv);

        TextView stateTv = (TextView) findViewById(R.id.stateTv);

        regiEdit = (EditText) findViewById(R.id.RegiEdit);

        TableRow amountRow = (TableRow) findViewById(R.id.AmountRow);
        TableRow dateRow = (TableRow) findViewById(R.id.DateRow);
        TableRow stateRow = (TableRow) findViewById(R.id.StateRow);
        TableRow canRow = (TableRow) findViewById(R.id.CanRow);
        TableRow regiRow = (TableRow) findViewById(R.id.RegiRow);

        submitButton = (Button) findViewById(R.id.Button01);

        scrollView = (ScrollView) findViewById(R.id.sv);
        // The scroll is posted so it runs after layout, when the ScrollView has measured content
        // to move 100 pixels into.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 100);
            }
        });

        // 画面列表设置
        entrustTable = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);
        // 设置表头栏目
        entrustTable.setHeaderColumn(headerNames);
        // 关闭下拉加载
        entrustTable.setPullDownLoading(false);
        // 设置能否点击的栏目
        entrustTable.setColumnClickable(null);
        // 设置是否连续自动加载更多
        entrustTable.setContinuousLoading(false);
        // 设置栏头背景色
        entrustTable.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        //设置是否画栏头分割线
        entrustTable.setDrawHeaderSeparateLine(false);
        // 设置栏头字体颜色
        entrustTable.setHeaderTextColor(getResources().getColor(R.color.gray));
        // 设置栏头字体大小
        entrustTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        // 设置栏头高度
        entrustTable.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        // 设置左边距
        entrustTable.setLeftPadding(25);
        // 设置分栏线的Draw
        entrustTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        // 设置每行分割线的Draw
        entrustTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        // 设置股票名称颜色
        entrustTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        entrustTable.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void loadingDown(int index) {
                // index is the row position the table wants next; once it reaches totalCount from
                // the last reply, loading just stops. For example, with totalCount 25, index 20
                // sends pageStart 20, while index 25 only ends the loading state.
                if (index >= totalCount) {
                    entrustTable.finishLoading();
                } else {
                    // Scroll-down asks for the next 10 rows from index; pull-up resets to 20 from the start.
                    requestSize = 10;
                    pageStart = index;
                    requestEntrustList();
                }
            }

            @Override
            public void loadingUp() {
                requestSize = 20;
                pageStart = 0;
                requestEntrustList();
            }
        });
        // 设置列表返回事件监听
        entrustTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 tableRow, int index) {
                // Index and row are stored before fillSelectedRow runs, because that method
                // fetches saved row data by selectedIndex.
                selectedIndex = index;
                selectedRow = tableRow;
                fillSelectedRow();
            }

            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 tableRow) {
            }

            @Override
            public void onTableHeaderClick(int colIndex) {
            }

            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int index, int colIndex) {
            }

        });
        // 设置需要填充详情
        needFillDetail = true;
        // needFillDetail is set before the first request, so the first reply with rows fills the
        // details from row 0. Later pages, for example from scrolling, leave a tapped selection
        // alone.
        bindListeners();
        // 发送委托查询请求
        requestEntrustList();
    }

    /** 绑定按钮事件 */
    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提示文本
                String text = "";
                // Checks run in order: empty amount first, then empty product code. Each shows its
                // prompt and returns without opening the dialog.
                if (amountEdit.getText().toString().equals("")) {
                    text = "\t\t预约份额不能为空";
                    promptTrade(text);
                    return;
                } else if (stockCodeEdit.getText().toString().equals("")) {
                    text = "\t\t产品代码不能为空";
                    promptTrade(text);
                    return;
                }
                showConfirmDialog();
            }
        });

        // With flag 8626 the amount label gets a different text; other flags keep the text from
        // the layout.
        if (AppConfig.getFlag() == 8626) {
            operateText.setText("预约快取份额");
        }
    }

    /** 弹出确认对话框 */
    private void showConfirmDialog() {
        // The dialog lists the five detail fields as label/value pairs taken at the moment of the
        // click. Confirm runs submitSetting; cancel has no listener.
        ArrayList<String[]> tableList = buildDialogModel();
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(title);

        dialog.setListData(tableList);
        // 设置提示消息
        dialog.setContentText("是否确认设置？");
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                submitSetting();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(this);
    }

    /**
     * 快取预约列表请求
     */
    private void requestEntrustList() {
        // Field 1206 carries the start index and 1277 the page size. The stored request lets
        // handleResponse tell list replies from submit replies by identity.
        TradePacket trade = TradeUtils.createPacket(String.valueOf(12310));
        trade.setInt("1206", pageStart);
        trade.setInt("1277", requestSize);
        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(trade.getData());
        entrustListRequest = new TradeRequest(packets);
        registRequestListener(entrustListRequest);
        sendRequest(entrustListRequest, true);
    }

    /**
     * 提交快取设置
     */
    private void submitSetting() {
        // 预约金额
        String cashMount = Functions.safeString(amountEdit.getText().toString());
        // Field 1090 here carries the text of the product code field, next to the row's
        // shareholder code in 1115. The amount goes in 1040 after Functions.safeString.
        TradePacket trade = TradeUtils.createPacket("12888");
        trade.setValue("1115", shareholderCode);
        trade.setValue("1090", stockCodeEdit.getText().toString());
        trade.setValue("1040", cashMount);
        trade.setValue("1114", "");
        trade.setValue("1041", "");
        trade.setValue("1026", "");
        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(trade.getData());
        submitRequest = new TradeRequest(packets);
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }

    /**
     * 根据行情选中信息填充窗口详情
     */
    private void fillDetail() {
        // Runs its body once: the flag is cleared on entry, so later pages do not overwrite
        // details the user picked by tapping a row.
        if (needFillDetail) {
            needFillDetail = false;
            // 默认选中第一行
            Hashtable<String, String> data = getRowData(0);
            // 产品代码
            String stockCode = Functions.safeString(data.get("1090"));
            // 产品名
            String stockName = Functions.safeString(data.get("1091"));
            Functions.safeString(data.get("1026"));
            // 登记公司
            String regi = Functions.safeString(data.get("1089"));
            String value = Functions.safeString(data.get("1098"));
            // The shareholder code starts from row 0 and is updated by fillSelectedRow when
            // another row is picked.
            shareholderCode = Functions.safeString(data.get("1115"));
            String gssl = Functions.safeString(data.get("1448"));
            // 可取现份额
            String cash = Functions.safeString(data.get("1984"));
            stockCodeEdit.setText(stockCode);
            stockNameEdit.setText(stockName);
            regiEdit.setText(regi);
            // Field 1098 takes priority for the withdrawable share display, and field 1984 is used
            // only when 1098 is empty. For example, 1098 empty and 1984 "500" shows 500, while
            // 1098 "300" shows 300 whatever 1984 holds.
            if (TextUtils.isEmpty(value)) {
                canEdit.setText(cash);
            } else {
                canEdit.setText(value);
            }

        }
    }

    @Override
    public boolean OnChildClick(View v) {
        // Only the back tag finishes the screen. Every tag is unboxed as an Integer, and the
        // method returns false in all cases.
        switch ((Integer) v.getTag()) {
            case DzhHeader.TAG_BACK: {
                finish();
                break;
            }
            default:
                break;
        }
        return false;
    }


    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig title) {
        // Title text is the name_Mark extra read at the start of init, before header.setup is
        // called.
        String viewTitleArr = this.title;
        title.title = viewTitleArr;
        title.style = 40;
        title.listener = this;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        TradeResponse2 tradeResponse2 = (TradeResponse2) response;
        CryptoPacket tradePack = tradeResponse2.getTradePack();
        // Replies are handled only when CryptoPacket.checkConnected accepts the packet; a failed
        // isSuccess shows the server message.
        if (CryptoPacket.checkConnected(tradePack, this)) {
            if (request == entrustListRequest) {
                TradePacket msg = TradePacket.parse(tradePack.getPayload());
                if (!msg.isSuccess()) {
                    String errorMsg = msg.getMessage();
                    promptTrade(errorMsg);
                } else {
                    // totalCount from field 1289 is the total the loading listener compares
                    // against, while recordCount counts only this page's rows.
                    totalCount = msg.getInt("1289");
                    // 获得查到的数据个数
                    recordCount = msg.getRowCount();
                    // The no-record background appears only when the reply is empty and the table
                    // holds no rows yet. An empty later page keeps the current rows and skips both
                    // refresh and fillDetail.
                    if (recordCount == 0 && entrustTable.getDataModel().size() <= 0) {
                        entrustTable.setBackgroundResource(R.drawable.norecord);
                        return;
                    } else {
                        entrustTable.setBackgroundResource(R.drawable.white_shadow_bg);
                    }
                    List<TableLayoutGroup.TableRow2> list = new ArrayList<TableLayoutGroup.TableRow2>();
                    if (recordCount > 0) {
                        for (int i = 0; i < recordCount; i++) {
                            TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                            String[] content = new String[headerNames.length];
                            int[] colorArray = new int[headerNames.length];
                            for (int j = 0; j < headerNames.length; j++) {
                                try {
                                    // A field that makes the lookup or trim throw becomes "-",
                                    // which is then passed through formatValue with the same key
                                    // like any other value.
                                    content[j] = msg.getString(i, fieldKeys[j]).trim();
                                } catch (Exception e) {
                                    content[j] = "-";
                                }
                                content[j] = TradeUtils.formatValue(fieldKeys[j], content[j]);
                                colorArray[j] = getResources().getColor(R.color.list_header_text_color);
                            }
                            row.data = content;
                            row.colors = colorArray;
                            list.add(row);
                        }
                        // Each page is stored and placed at the start it was asked from.
                        saveRowData(msg, pageStart);
                        // 给列表添加数据
                        entrustTable.refreshData(list, pageStart);
                        // Called after saveRowData, so getRowData(0) inside fillDetail sees the
                        // rows just stored.
                        fillDetail();
                    }
                }
            } else if (request == submitRequest) {
                TradePacket tp = TradePacket.parse(tradePack.getPayload());
                if (!tp.isSuccess()) {
                    String errorMsg = tp.getMessage();
                    promptTrade(errorMsg);
                } else {
                    // 提交后返回的提示
                    String errorMsg = tp.getString(0, "1208");
                    // Success shows the text from field 1208 of row 0. The list is not requested
                    // again and the inputs keep their values.
                    promptTrade(errorMsg);
                }
            }
        }
    }

    /** 填充选中行数据 */
    public void fillSelectedRow() {
        // The amount is cleared on each row change, so an amount typed for one product does not
        // carry over to another. The detail fields are then overwritten from the saved data at
        // selectedIndex.
        clearAmount();

        Hashtable<String, String> data = getRowData(selectedIndex);
        // 产品代码
        String stockCode = Functions.safeString(data.get("1090"));
        // 产品名
        String stockName = Functions.safeString(data.get("1091"));
        // 登记公司
        String regi = Functions.safeString(data.get("1089"));
        String value = Functions.safeString(data.get("1098"));
        String canVol = Functions.safeString(data.get("1448"));
        shareholderCode = Functions.safeString(data.get("1115"));
        // 可取现份额
        String cash = Functions.safeString(data.get("1984"));
        // 填充数据
        stockCodeEdit.setText(stockCode);
        stockNameEdit.setText(stockName);
        regiEdit.setText(regi);
        // Same share rule as fillDetail: field 1098 wins when it is not empty, otherwise field
        // 1984 is shown.
        if (TextUtils.isEmpty(value)) {
            canEdit.setText(cash);
        } else {
            canEdit.setText(value);
        }
    }

    /** 清空取款金额 */
    private void clearAmount() {
        // The null check covers a call made before init has assigned the field.
        if (amountEdit != null) {
            amountEdit.setText("");
        }
    }

    /**
     * Builds five label/value rows from the current field texts in display order; the list feeds
     * ConfirmDialog.setListData.
     */
    public ArrayList<String[]> buildDialogModel() {
        DialogModel model = DialogModel.create();
        model.add("产品代码:", stockCodeEdit.getText().toString());
        model.add("产品名称:", stockNameEdit.getText().toString());
        model.add("登记公司:", regiEdit.getText().toString());
        model.add("可取现份额:", canEdit.getText().toString());
        model.add("预约取现分额:", amountEdit.getText().toString());
        return model.getTableList();
    }

}
