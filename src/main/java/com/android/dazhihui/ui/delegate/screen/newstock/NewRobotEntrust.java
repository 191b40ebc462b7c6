/*
 * Screen for placing a scheduled new-share subscription order (埋单) at a chosen time of day. On
 * refresh it clears the code field and requests per-business-type subscription limits. That reply
 * fills the two hint strings and then starts the paged table query, whose pages are appended to
 * the table. A code of six or more characters sends a per-stock query whose reply fills name,
 * price, date, business type and maxAmount; submitting validates, picks a shareholder account,
 * asks for confirmation and only then sends the order. Every reply arrives in handleResponse,
 * which tells the requests apart by comparing the request object against the four stored request
 * fields.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.client.core.ConfigManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class NewRobotEntrust extends TradeTabViewBaseFragment{

    private Button submitButton;			//确认按钮控件
    private TextView tipText;           //提示文本控件
    private TextView manualText;
    private TextView sgedText;      //申购额度提示
    private ImageView gotoImage;
    private ImageView selectImage;
    private Button fullCountButton;	//全部按钮
    TableLayoutGroup tableLayout; //表格控件
    TextView avaCountText;		        //申购上限文本控件
    EditText stockCodeInput;		//申购代码编辑控件
    EditText countInput;			//委托数量编辑控件
    TextView stockNameText;			//股票名称文本控件
    TextView priceText;				//发行价格文本控件
    TextView dateText;				//申购日期文本控件
    TextView timeText;				//下单时间文本控件
    /**
     * The four request fields are kept so handleResponse can match a reply by reference. Each send
     * replaces its field, so a reply to an earlier request of the same kind no longer matches any
     * branch.
     */
    TradeRequest shareholderRequest;
    TradeRequest orderRequest;
    private TradeRequest accountListRequest;
    TradeRequest stockInfoRequest;
    /**
     * After a stock reply this holds a whole-number string or "-"; resetStockInfo sets it to null.
     * confirmOrder compares against it only when it is none of null, empty or "-".
     */
    String maxAmount;		//最大数量
    String shareholderAccount;		//股东账号
    /**
     * Defaults to "3" and is overwritten from key "1021" of the stock reply. It selects which
     * limit hint applies and is matched against column 0 of TradeUtils.accounts rows when choosing
     * the account.
     */
    String businessType = "3";                  //业务类型
    private String[] columnKeys;    //表格表头属性值
    private String[] headerTitles; //表格表头文本
    /**
     * pageSize and currentPage are sent by queryAccountList; currentPage is also the row position
     * passed to saveRowData and refreshData.
     */
    private int pageSize = 20;	//页大小
    private int currentPage = 0;			//当前页
    private int columnIndex = 0;
    private int recordCount = 0;		//每页的记录数
    private int totalCount = 0;			//总的记录数
    String stockCode;
    PopupWindow tipPopup;
    /**
     * Stays null until the time icon is first tapped, and is set back to null after each pick.
     */
    TimePickerDialog timePicker = null;

    /**
     * Filled from limit-reply rows flagged "3" or "2" and never cleared on refresh, only
     * overwritten. While still empty, minValue returns null for the stock, so the limit shows "-".
     */
    String maxHintForType3 = "";
    String maxHintForType2 = "";
    boolean hasMaxAmount = false;

    private void initArguments(Bundle bundle) {

    }

    @Override
    public void refresh() {
        // Clearing the code field fires the text watcher with length 0, which runs resetStockInfo.
        // The limit query then chains into the table query from its reply.
        clearInputs();
        queryStockInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initArguments(getArguments());
        View view = inflater.inflate(R.layout.trade_new_robot_entrust, null);
        // bindViews must come first, because the listeners dereference the widgets it assigns.
        bindViews(view);
        bindListeners(view);

        super.afterCreateView();
        return view;
    }

    private void bindViews(View view){
        sgedText = (TextView) view.findViewById(R.id.tv_sged);
        stockCodeInput = (EditText) view.findViewById(R.id.et_stockcode);
        stockNameText = (TextView) view.findViewById(R.id.tv_stockname);
        priceText = (TextView) view.findViewById(R.id.tv_price);
        gotoImage = (ImageView) view.findViewById(R.id.img_goto);
        dateText = (TextView) view.findViewById(R.id.tv_date);
        timeText = (TextView) view.findViewById(R.id.tv_time);
        selectImage = (ImageView) view.findViewById(R.id.img_select);
        countInput = (EditText) view.findViewById(R.id.et_count);
        fullCountButton = (Button) view.findViewById(R.id.bt_fullcount);
        avaCountText = (TextView) view.findViewById(R.id.tv_ava_count);
        submitButton = (Button) view.findViewById(R.id.btn);
        tipText = (TextView) view.findViewById(R.id.tv_tip);
        manualText = (TextView) view.findViewById(R.id.tv_manual);
        tableLayout = (TableLayoutGroup) view.findViewById(R.id.ll_table);
        // Returns two parallel arrays: row 0 holds header titles and row 1 the reply keys.
        // handleResponse uses the same index j into both, so they must have equal length.
        String[][] columns = StockRequestFields.lookupCodeLists("18013");
        headerTitles = columns[0];
        columnKeys = columns[1];
        tableLayout.setHeaderColumn(headerTitles);
        tableLayout.setPullDownLoading(false);//去掉下拉刷新的刷新框
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(true);
        // 下面是表格样式的改变
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(
                R.dimen.dip30));
        tableLayout.setLeftPadding(25);
        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(
                R.drawable.list_trade_division));
        tableLayout.setListDivideDrawable(getResources().getDrawable(
                R.drawable.list_trade_division));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));

        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

            @Override
            public void onTableHeaderClick(int column) {

            }
            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {

            }
            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 row, int rowIndex) {

            }
            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int rowIndex, int columnIndex) {

            }
        });

        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void loadingUp() {
            }

            @Override
            public void loadingDown(int page) {
                // The start row is stored before the request so the reply can be placed at this
                // row in the table.
                currentPage = page;
                //向下请求数据
                queryAccountList();
            }
        });
    }

    /**
     * The root view is captured so the tip popup can be sized from it and anchored to it.
     */
    private boolean bindListeners(final View view){

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOrder();
            }
        });

        gotoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createTimePicker must run before show, because onTimeSet sets timePicker to
                // null. Calling show alone after a pick would throw a NullPointerException.
                createTimePicker();
                timePicker.show();
            }
        });

        tipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This builds a new PopupWindow and assigns tipPopup, so it must precede
                // showAtLocation on the next line.
                showTipPopup(view);
                // 显示PopupWindow
                tipPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
            }
        });

        manualText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle("申购说明");
                dialog.setContentText("根据新股发行习惯，客户可能被通知确认配股，缴款等，请留意查收相关短信。");
                dialog.setConfirmButton("知道了\n", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {

                    }
                });
                dialog.showIn(getActivity());
            }
        });

        fullCountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "满额" stands for the full amount: submitEntrust sends it as "0", and confirmOrder
                // compares it as "0". Setting the selection places the cursor after its two
                // characters.
                countInput.setText("满额");
                countInput.setSelection(countInput.getText().toString().length());
                hasMaxAmount = true;
            }
        });
        stockCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String content = editable.toString();
                // Every edit that leaves six or more characters sends a fresh lookup, and the
                // newest request replaces the stored one. Shorter text clears all stock-derived
                // state.
                if(content.length()>=6){
                    stockCode = content;
                    queryShareholderByStock();
                }else{
                    resetStockInfo();
                }
            }
        });

        return true;
    }

    /**
     * Restores the state of a screen with no stock chosen. timeText is not cleared, so a picked
     * order time carries over to the next code.
     */
    final void resetStockInfo(){
        stockNameText.setText("");
        priceText.setText("");
        countInput.setText("");
        dateText.setText("");
        avaCountText.setText(getResources().getString(R.string.new_robot_apply_max_amount, "-"));
        businessType = "3";
        shareholderAccount = null;
        stockCode = null;
        maxAmount = null;
        hasMaxAmount = false;
    }

    private void clearInputs(){
        // This setText triggers the stock-code watcher, which resets the stock fields as well.
        stockCodeInput.setText("");
        sgedText.setText("");
    }

    //查询申购额度
    private void queryStockInfo(){
        // The function id depends on whether TradeUtils.tradeType is 1. No fields are added here,
        // and the reply rows are read in handleResponse by keys "1003" and "6138".
        int functionID = TradeUtils.tradeType == 1 ? 0x310e : 0x310c;
        TradePacket request =
                TradeUtils.createPacket(String.valueOf(functionID));

        // Each request follows the same steps: packet bytes go into a single CryptoPacket, the
        // request is stored in its field, its listener is registered and then it is sent.
        CryptoPacket[] datas = new CryptoPacket[1];
        datas[0] = new CryptoPacket(request.getBytes());
        stockInfoRequest = new TradeRequest(datas);
        registRequestListener(stockInfoRequest);
        sendRequest(stockInfoRequest, true);
    }

    //根据申购代码查询新股信息
    final void queryShareholderByStock(){
        // Both guards return silently, so an unlogged session or a short code sends nothing and
        // shows no message.
        if(!TradeUtils.isLoggedIn()) return;
        if (stockCode == null || stockCode.length() < 6) return;
        // This uses the same function id as queryAccountList. The keys that method fills with
        // currentPage and pageSize carry "0" and "1" here, and only row 0 of the reply is read.
        int functionID = 0x465c;
        TradePacket request =
                TradeUtils.createPacket(String.valueOf(functionID))
                 .put("1036", stockCode)
                 .put("1206", "0")
                 .put("1277", "1")
                 .put("2315", "0")
                 .put("1972", "");
        CryptoPacket[] datas = new CryptoPacket[1];
        datas[0] = new CryptoPacket(request.getBytes());
        shareholderRequest = new TradeRequest(datas);
        registRequestListener(shareholderRequest);
        sendRequest(shareholderRequest, true);
    }

    /**
     * Returns the smaller of the two numeric strings, or null when either is null, empty or not a
     * number. On a tie first is returned, e.g. ("500", "500.0") gives "500"; ("1000", "800") gives
     * "800".
     */
    private String minValue(String first, String second) {
        if (first == null || first.equals("") || second == null
                || second.equals("")) {
            return null;
        } else {
            // The winner is returned exactly as given, so a decimal such as "800.50" keeps its
            // fraction; handleResponse strips it afterwards.
            String minVal = second;
            try {
                if (!(Double.parseDouble(first) > Double.parseDouble(second))) {
                    minVal = first;
                }
            } catch (Exception e) {
                minVal = null;
            }
            return minVal;
        }
    }

    private void showTipPopup(View parent) {
        // 一个自定义的布局，作为显示的内容
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.newstock_tip_popwin, null);
        ImageView imgX = (ImageView) contentView
                .findViewById(R.id.img_x);
        TextView tv = (TextView)contentView.findViewById(R.id.tv_tips);
        tv.setText(getResources().getString(R.string.new_robot_apply_hint));
        imgX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipPopup.dismiss();
            }
        });

        tipPopup = new PopupWindow();
        tipPopup.setBackgroundDrawable(getResources().getDrawable(
                R.color.popwinbackg));
        tipPopup.setFocusable(true);
        tipPopup.setOutsideTouchable(true);
        // 设置弹窗内容的宽和高
        tipPopup.setWidth(parent.getWidth() * 2 / 3);
        tipPopup.setHeight(parent.getHeight() * 7 / 10);
        tipPopup.setContentView(contentView);
    }

    //创建下单时间选择对话框
    final void createTimePicker(){
        final TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The dialog reference is dropped after a pick, and the click handler rebuilds it
                // through createTimePicker before each show, so the picker always opens at the current
                // time.
                timePicker = null;
                // Hours and minutes below 10 get a leading zero, so 9 and 5 become "09:05".
                // submitEntrust depends on this HH:mm shape.
                timeText.setText((hourOfDay >= 10 ? hourOfDay : "0" + hourOfDay) + ":" +
                        (minute >= 10 ? minute : "0" + minute));
            }
        };
        final Calendar c = Calendar.getInstance(TimeZone.getDefault());// 获取日历
        int currHour = c.get(Calendar.HOUR_OF_DAY);// 获取当前小时
        int currMinute = c.get(Calendar.MINUTE);// 获取当前分钟
        // The final true selects 24-hour mode. The dialog opens at the current hour and minute in
        // the default time zone.
        timePicker = new TimePickerDialog(getActivity(), timeListener, currHour, currMinute, true);
        timePicker.setTitle("请选择在 9:31--14:59 之间下单，以免下单不成功");
    }

    //网络提交
    final void submitEntrust(){
        // Runs only from the confirm button of confirmOrder's dialog. It silently sends nothing if
        // login, the code or the account chosen there is missing.
        if(!TradeUtils.isLoggedIn()) return;
        if (stockCode == null || stockCode.length() < 6) return;
        if (shareholderAccount == null) return;
        int functionID = 0x4654;
        // The full-amount text is sent as "0". Any other text is sent unchanged.
        String amount = countInput.getText().toString().equals("满额") ? "0" : countInput.getText().toString();
        TradePacket request =
                TradeUtils.createPacket(String.valueOf(functionID))
                 .put("1021", businessType)
                 .put("1019", shareholderAccount)
                 .put("9030", ConfigManager.getInstance().getClientInfo())
                 .put("1036", stockCode)
                 .put("1041", priceText.getText().toString())
                 .put("1040", amount)
                 .put("6106", dateText.getText().toString())
                 .put("6107", timeText.getText().toString().replace(":", "") + "00");
        CryptoPacket[] datas = new CryptoPacket[1];
        datas[0] = new CryptoPacket(request.getBytes());
        orderRequest = new TradeRequest(datas);
        registRequestListener(orderRequest);
        sendRequest(orderRequest, true);
    }

    /**
     * This sends an empty code with the page set by the table's loadingDown (0 at start) and a
     * size of 20 rows.
     */
    private void queryAccountList(){
    if (!TradeUtils.isLoggedIn()) return;
    int functionID = 0x465c;
    TradePacket request =
            TradeUtils.createPacket(String.valueOf(functionID))
             .put("1036", "")
             .put("1206", String.valueOf(currentPage))
             .put("1277", String.valueOf(pageSize))
             .put("2315", "0")
             .put("1972", "");
    CryptoPacket[] datas = new CryptoPacket[1];
    datas[0] = new CryptoPacket(request.getBytes());
    accountListRequest = new TradeRequest(datas);
    registRequestListener(accountListRequest);
    sendRequest(accountListRequest, true);
}

    private boolean isTradingTime(String cutTime) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");//设置日期格式
        Calendar now = Calendar.getInstance();
        Calendar beginTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        try {
            now.setTime(df.parse(cutTime));
            beginTime.setTime(df.parse("09:30"));
            endTime.setTime(df.parse("15:00"));
        } catch (ParseException e) {
            System.err.println("格式不正确");
        }
        int cb = now.compareTo(beginTime);
        int ce = now.compareTo(endTime);
        boolean flag = cb > 0 && ce < 0;
        //9:31-14:59
        return flag;
    }

    final void confirmOrder(){
        // stockCode is set only once the input reaches six characters, and the price is filled
        // only by a successful stock reply with rows.
        if(stockCode == null || priceText.getText().toString().equals("") || countInput.getText().toString().equals("")){
            showMessage("  申购代码、申购价格、申购数量都必须填写。");
            return;
        }
        shareholderAccount = null;
        // Rows are scanned from last to first, and only rows whose column 0 equals businessType
        // count. A row whose column 2 is "1" wins at once; otherwise the last one assigned, which
        // is the lowest-index match, is kept. Example: matches at rows 1 and 4 with neither
        // flagged give row 1, and a flag on row 4 gives row 4.
        for (int i = TradeUtils.accounts.length - 1; i >= 0; i--) {
            if (TradeUtils.accounts[i][0].equals(businessType)) {
                if ("1".equals(TradeUtils.accounts[i][2])) {
                    //是默认的
                    shareholderAccount =TradeUtils.accounts[i][1];
                    break;
                }
                shareholderAccount = TradeUtils.accounts[i][1];
            }
        }
        // shareholderAccount is cleared before the scan, so it stays null if no row matched.
        if(shareholderAccount == null){
            showMessage("  未匹配到对应的股东账号");
            return;
        }
        // A count of "0" is rejected here, while the full-amount text passes because it is not
        // "0".
        if(countInput.getText().toString().equals("0")){
            showMessage("  非法的委托数量");
            return;
        }
        int result;
        String warning = "";
        // Exceeding the limit only adds a warning line to the dialog; the order can still be
        // confirmed.
        if(maxAmount != null && !maxAmount.equals("") && !maxAmount.equals("-")){
            result = Functions.compareNumber(countInput.getText()
                    .toString().equals("满额") ? "0" : countInput.getText().toString(), maxAmount).intValue();
            if(result > 0){
                warning = "申购数量大于可申购上限，埋单可能不成功。\n";
            }
        }

        String msg = "股东账号: " + shareholderAccount + "\n"
                + "申购代码: " + stockCode + "\n"
                + "股票名称: " + stockNameText.getText().toString() + "\n"
                + "委托数量: " + countInput.getText().toString() + "\n"
                + "申购日期: " + dateText.getText().toString() + "\n"
                + "下单时间: " + timeText.getText().toString() + "\n"
                + "发行价: " + priceText.getText().toString() + "\n"
                + warning
                + "是否交易？";
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("埋单");
        dialog.setContentText(msg);
        // The order is sent only from this button. Cancel has no listener and simply closes the
        // dialog.
        dialog.setConfirmButton("埋一单", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                submitEntrust();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // The base class handles the reply first. Replies are then processed only if
        // checkConnected accepts the packet.
        super.handleResponse(request, response);
        CryptoPacket responseData = ((TradeResponse2) response).getPacket();
        boolean result = CryptoPacket.checkConnected(responseData, getActivity());
        if (result) {
            if (request == stockInfoRequest) {
                TradePacket data = TradePacket.parse(responseData.getPayload());
                if (!data.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(),data.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                // Flags are trimmed and null becomes "". A later row with the same flag overwrites
                // an earlier one, and flags other than "3" and "2" are ignored.
                int count = data.getRowCount();
                if(count > 0){
                    String businessFlag;
                    String businessName;
                    for(int i = 0; i < count; i ++){
                        businessFlag = data.getString(i, "1003") == null ? "" : data.getString(i, "1003").trim();
                        businessName = data.getString(i, "6138") == null ? "" : data.getString(i, "6138").trim();
                        if(businessFlag.equals("3")){
                            maxHintForType3 = businessName;
                        }else if(businessFlag.equals("2")){
                            maxHintForType2 = businessName;
                        }
                    }
                }
                sgedText.setText(getResources().getString(R.string.new_stock_apply_max_hint, maxHintForType3, maxHintForType2));

                // The table query is chained only after a successful limit reply. A failed one
                // returns before this line, so the table is not loaded.
                queryAccountList();
            }else if(request == shareholderRequest){
                TradePacket data = TradePacket.parse(responseData.getPayload());
                if (!data.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(),
                            data.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if(data.getRowCount() > 0){
                    //对应业务类型的申购上限
                    String stockHint = "";
                    // Only row 0 is used. A type other than "3" or "2" leaves stockHint empty,
                    // which makes maxAmount "-".
                    businessType = data.getString(0, "1021");
                    if(businessType.equals("3")){
                        stockHint = maxHintForType3;
                    }else if(businessType.equals("2")){
                        stockHint = maxHintForType2;
                    }
                    String amount = data.getString(0, "2323");
                    String date = data.getString(0, "1285");
                    String name = data.getString(0, "1037");
                    String price = data.getString(0, "1116");
                    dateText.setText(Functions.formatDate(date));
                    stockNameText.setText(name == null ? "" : name);
                    priceText.setText(price == null ? "" : price);
                    // Example: amount "10000.00" with hint "8000" gives "8000". Amount "5000.00"
                    // with hint "8000" gives "5000.00", which the split cuts to "5000". A missing
                    // or non-numeric value gives "-".
                    maxAmount = minValue(amount, stockHint);
                    if(maxAmount == null){
                        maxAmount = "-";
                    }else if(maxAmount.contains(".")){
                        maxAmount = maxAmount.split("\\.")[0];
                    }
                    //显示申购上限
                    avaCountText.setText(getResources().getString(R.string.new_robot_apply_max_amount, maxAmount));
                }
            }else if(request == orderRequest){
                TradePacket data = TradePacket.parse(responseData.getPayload());
                if (!data.isSuccess()) {
                    showMessage(data.getMessage());
                    return;
                }
                // A successful reply with no rows shows no message at all.
                int count = data.getRowCount();
                if(count > 0){
                    String orderNo = data.getString(0,"1042");
                    showMessage("埋单成功!");
                }
            }else if(request == accountListRequest){
                TradePacket data = TradePacket.parse(responseData.getPayload());
                if (!data.isSuccess()) {
                    showMessage( data.getMessage());
                } else {
                    recordCount = data.getRowCount();
                    // The placeholder background appears only when this page is empty and the
                    // table holds no rows yet. An empty later page changes the background but adds
                    // no data.
                    if (recordCount == 0 && tableLayout.getDataModel().size() <= 0) {
                        tableLayout.setBackgroundResource(R.drawable.norecord);
                    } else {
                        tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
                        List<QueryTable> list = new ArrayList<QueryTable>();
                        if (recordCount > 0) {
                            totalCount = data.getInt("1289");
                            for (int i = 0; i < recordCount; i++) {
                                QueryTable q = new QueryTable();
                                String[] temp = new String[headerTitles.length];
                                int[] tempColor = new int[headerTitles.length];
                                for (int j = 0; j < headerTitles.length; j++) {
                                    try {
                                        // A missing cell, where getString returns null and trim
                                        // throws, becomes "-". Each cell, placeholder or not, then
                                        // passes through formatValue with its column key.
                                        temp[j] = data.getString(i, columnKeys[j]).trim();
                                    } catch (Exception e) {
                                        temp[j] = "-";
                                    }
                                    temp[j] = TradeUtils.formatValue(columnKeys[j], temp[j]);
                                    tempColor[j] = getResources().getColor(
                                            R.color.list_header_text_color);
                                }
                                q.data = temp;// 表格的数据
                                q.colors = tempColor;// 表格的数据颜色
                                list.add(q);// 表格所有的数据
                            }
                            // Both calls use currentPage, which loadingDown stored before the
                            // request, so this page's rows are placed at that position.
                            saveRowData(data, currentPage);
                            tableLayout.refreshData(list, currentPage);
                        }
                    }
                }
            }
        }
    }
}
