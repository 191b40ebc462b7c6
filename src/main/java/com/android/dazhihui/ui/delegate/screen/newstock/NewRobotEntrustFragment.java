/*
 * Lets the user schedule a new-share subscription order in advance. The user enters or picks a
 * six-digit code, the form fills with issue details, the user picks an order time inside the
 * trading window, and the order is submitted. Loading clears the code box and requests the
 * per-market subscription limits. That reply stores the market 3 and market 2 limits and then
 * sends the holdings query that fills the table. Typing six digits queries the stock's details,
 * while clicking a table row fills the form directly and sets skipNextQuery so the text watcher
 * does not query again. Every reply arrives in handleResponse, which tells them apart by comparing
 * request objects.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.client.core.ConfigManager;
import android.app.TimePickerDialog;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.LazyFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

/**
 * 新股申购机器人申购模块 （视图总类）
 */
public class NewRobotEntrustFragment extends LazyFragment{

    private TextView dateView;
    private TextView timeView;
    private ImageView timeSelectView;
    private EditText countEdit;
    private Button fullCountButton;
    private TextView availableCountView;
    private Button submitButton;

    private ImageView analyseImage;

    private EditText stockCodeEdit;

    private TextView stockNameView;
    private TextView priceView;

    private TextView manualView;

    private TextView tipView;

    private TextView hintView;
    private TableLayoutGroup table;

    private String[] headerNames;
    private String[] columnKeys;

    /**
     * Each request is kept so handleResponse can match its reply by identity. A new query of the
     * same kind replaces the stored request, so a reply to the earlier one matches no branch.
     */
    TradeRequest maxAmountRequest;
    TradeRequest entrustRequest;
    TradeRequest stockInfoRequest;
    private TradeRequest holdingsRequest;

    /** 显示分页 */
    private int pageIndex = 0;
    /** 总行数 */
    private int rowCount = 0;

    private String shareholderAccount;//股东账号

    private String stockCode;  // 申购代码

    /**
     * Holds the lower of the stock's own limit and the market limit, cut at the decimal point. It
     * is "-" when either limit is missing or unparseable, and null until a stock is loaded.
     */
    private String maxAmount;    // 此股票可申购上限

    private SelfPopwindow tipPopwin;

    private TimePickerDialog timePickerDialog = null;

    /** 市场类型 */
    private String marketType = "3";

    /** 市场类型为3时的可申购上限 */
    private String maxAmountType3 = "";
    /** 市场类型为2时的可申购上限 */
    private String maxAmountType2 = "";

    /** 点击表格行填入股票代码时会自动触发查询股票信息，skipNextQuery 用于跳过这一次查询 */
    private boolean skipNextQuery = false;

    /**
     * Clearing the code box fires the text watcher with length 0, which resets the whole form. The
     * limit query then runs, and only a successful limit reply sends the holdings query, so the
     * table is requested only once the market limits are stored.
     */
    @Override
    public void loadData() {
        clearCodeInput();
        queryMaxAmount();
    }

    /**
     * Validates the form, picks a shareholder account and shows a confirm dialog. The order itself
     * is sent only from the dialog's confirm button. A null code, an empty price or count, or a
     * count of exactly "0" stops here with a toast.
     */
    private void confirmOrder() {
        if(stockCode != null  &&  !priceView.getText().toString().equals("")  &&  !countEdit.getText().toString().equals("")){
            //判断股东账号

            for(int i = TradeUtils.accounts.length-1; i >= 0; --i) {
                // Scanning from the last row down, each row for marketType overwrites the choice
                // until a row with "1" in column 2 ends the scan. Example: rows 0 and 2 match and
                // neither is flagged, so row 0 wins; if row 2 were flagged, it would win at once.
                if(TradeUtils.accounts[i][0].equals(marketType)) {
                    if("1".equals(TradeUtils.accounts[i][2])) {
                        shareholderAccount = TradeUtils.accounts[i][1];
                        break;
                    } else {
                        shareholderAccount = TradeUtils.accounts[i][1];
                    }
                }
            }
            // shareholderAccount is cleared by resetForm and by a table-row click, so null here
            // means no row in TradeUtils.accounts matched marketType.
            if(shareholderAccount==null){
                showToast("  未匹配到对应的股东账号");
                return;
            }
            /** 定义警告信息 */
            String warn = "";
            /** 申购数量 */
            String quantity = "0";

            // Only the exact text "0" is rejected here; other text such as "00" passes on to the
            // limit check and the order.
            if(countEdit.getText().toString().equals("0")){
                showToast("  非法的委托数量");
                return;
            }
            // The "满额" text set by the full-amount button is treated as 0, so the limit check
            // below never warns for it. Any other text is used as typed.
            quantity = countEdit.getText().toString().equals("满额") ? "0" : countEdit.getText().toString();

            // A "-" limit means no usable limit was found, so no warning is built. An over-limit
            // quantity, for example 2000 against a limit of 1000, only adds a warning line to the
            // dialog and does not block the order.
            if(maxAmount != null  &&  !maxAmount.equals("")  && !maxAmount.equals("-")){
                int am = Functions.compareNumbers(quantity, maxAmount).intValue();
                if(am > 0){
                    //数量超过可申购上限时给出提示
                    warn = "申购数量大于可申购上限，埋单可能不成功。\n";
                }
            }

            DialogModel model = DialogModel.create();

            model.add("股东账号:",shareholderAccount);
            model.add("申购代码:",stockCode);
            model.add("股票名称:", stockNameView.getText().toString());
            model.add("委托数量:", countEdit.getText().toString());
            model.add("申购日期:", dateView.getText().toString());
            model.add("下单时间:", timeView.getText().toString());
            model.add("发行价:",priceView.getText().toString());
            final ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle("埋单");
            dialog.setListData(model.getTableList());
            dialog.setContentText(warn + "是否交易？");
            dialog.setConfirmButton("埋一单", new ConfirmDialog.ConfirmListener() {

                @Override
                public void onListener() {
                    // submitOrder reads stockCode and the form before the code box is cleared.
                    // Clearing first would fire the watcher's resetForm, leaving stockCode null,
                    // so submitOrder would return without sending.
                    submitOrder();
                    stockCodeEdit.setText("");
                }
            });
            dialog.setCancelButton(getString(R.string.cancel), null);
            dialog.showIn(getActivity());
        }else{
            showToast("  申购代码、申购价格、申购数量都必须填写。");
        }
    }

    /**
     * An empty code fires the watcher, which resets the form. The limit hint stays blank until the
     * next limit reply.
     */
    private void clearCodeInput(){
        stockCodeEdit.setText("");
        this.hintView.setText("");
    }

    /** 选择代码为空时将所有界面信息初始化 */
    private void resetForm() {
        stockNameView.setText("");
        priceView.setText("");
        countEdit.setText("");
        dateView.setText("");
        availableCountView.setText(getResources().getString(R.string.new_robot_apply_max_amount, "-"));

        // Market type falls back to 3, and skipNextQuery is cleared so the next six-digit code
        // triggers a query. The stored per-market limits and the chosen order time are kept.
        marketType = "3";
        shareholderAccount = null;
        stockCode = null;
        maxAmount = null;
        skipNextQuery = false;
    }

    /** 查询表格数据 */
    private void queryHoldings(){
        if(!TradeUtils.isLoggedIn()){
            return;
        }
        TradePacket tp;
        // Uses the same request code as queryStockInfo, but with an empty stock code and different
        // field values. handleResponse sorts the reply and turns it into table rows.
        tp = TradeUtils.createPacket("18012");
        tp.set("1036","");
        tp.set("1206","");
        tp.set("1277","");
        tp.set("2315", "0");
        tp.set("1972","");
        CryptoPacket[] p = new CryptoPacket[]{new CryptoPacket(tp.getData())};
        holdingsRequest = new TradeRequest(p);
        registRequestListener(holdingsRequest);
        sendRequest(holdingsRequest, true);

    }

    /** 委托提交（埋单） */
    private void submitOrder(){
        // Repeats the checks of confirmOrder and returns without a message when not logged in,
        // when the code is shorter than six characters, or when no account was chosen.
        if(!TradeUtils.isLoggedIn()){
            return;
        }
        if(stockCode == null  ||  stockCode.length() < 6){
            return;
        }
        if(shareholderAccount == null){
            return;
        }
        String count = countEdit.getText().toString().equals("满额") ? "0" : countEdit.getText().toString();
        TradePacket tp;
        tp = TradeUtils.createPacket("18004");
        tp.set("1021",marketType);
        tp.set("1019",shareholderAccount);
        tp.set("9030", ConfigManager.getInstance().getClientInfo());

        tp.set("1036",stockCode);
        tp.set("1041",priceView.getText().toString());
        tp.set("1040",count);
        // The date is sent as displayed: formatted when it came from a stock-info reply, as stored
        // when it came from a table row.
        tp.set("6106", dateView.getText().toString());//申购日期
        // Example: "10:30" becomes "103000", with the colon removed and seconds appended.
        tp.set("6107", timeView.getText().toString().replace(":", "") + "00");//下单时间

        CryptoPacket[] p = new CryptoPacket[]{new CryptoPacket(tp.getData())};
        entrustRequest = new TradeRequest(p);
        registRequestListener(entrustRequest);
        sendRequest(entrustRequest, true);
    }

    /** 查询股票信息 新股申购信息 */
    private void queryStockInfo(){
        if(!TradeUtils.isLoggedIn()){
            return;
        }
        if(stockCode == null  ||  stockCode.length() < 6){
            return;
        }
        TradePacket tp;
        tp = TradeUtils.createPacket("18012");
        // Asks for one stock's subscription details. The reply sets marketType, name, price, date
        // and the combined limit.
        tp.set("1036",stockCode);
        tp.set("1206","0");
        tp.set("1277","1");
        tp.set("2315", "0");
        tp.set("1972","");
        CryptoPacket[] p = new CryptoPacket[]{new CryptoPacket(tp.getData())};
        stockInfoRequest = new TradeRequest(p);
        registRequestListener(stockInfoRequest);
        sendRequest(stockInfoRequest, true);

    }

    /** 最大额度 */
    private void queryMaxAmount() {
        TradePacket tp;
        // TradeUtils.quotaQueryType selects one of two limit request codes. Unlike the other
        // queries, no login check is made before sending.
        if (TradeUtils.quotaQueryType == 1) {
            tp = TradeUtils.createPacket("12558");
        } else {
            tp = TradeUtils.createPacket("12556");
        }
        CryptoPacket[] p = new CryptoPacket[] { new CryptoPacket(tp.getData()) };
        maxAmountRequest = new TradeRequest(p);
        registRequestListener(maxAmountRequest);
        sendRequest(maxAmountRequest, true);
    }

    /** 初始化时间选择器，用来设定下单时间 */
    private void initTimePicker() {
        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Hour and minute are zero-padded, so 9 and 5 give "09:05", the HH:mm form
                // isInTradingWindow parses. A rejected time leaves timeView unchanged.
                String time = TradeUtils.padNumber(hourOfDay) + ":" + TradeUtils.padNumber(minute);
                if (!isInTradingWindow(time)) {
                    showToast("  非法时间段");
                    return;
                }
                timeView.setText(time);
                timePickerDialog.dismiss();
            }
        };

        // The picker starts at the local time when it is first built. bindListeners builds it only
        // once and reuses it.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        timePickerDialog = new TimePickerDialog(getActivity(), timeSetListener, hour, minute, true);
        timePickerDialog.setTitle("请选择在 9:31--14:59 之间下单，以免下单不成功");
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        TradePacket tp = null;
        CryptoPacket p = ((TradeResponse2)response).getTradePack();
        // A reply that fails the connection check stops here. Each branch below parses its own
        // payload and shows the server message on failure.
        if(!CryptoPacket.checkConnected(p, getActivity())){
            return;
        }
        if(request == maxAmountRequest){// 获取最大额度
            tp = TradePacket.fromBytes(p.getPayload());
            if (!tp.isSuccess()) {
                Toast toast = Toast.makeText(getActivity(), tp.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            String type;
            String value;
            // Each row pairs a market type in field 1003 with a limit in field 6138, and missing
            // values become empty strings. Rows of other types are ignored, and a type absent from
            // the reply keeps its previous value.
            int count = tp.getRowCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    type = tp.getValue(i,"1003") == null ? "" : tp.getValue(i,"1003").trim();
                    value = tp.getValue(i,"6138") == null ? "" : tp.getValue(i,"6138").trim();
                    if (type.equals("3")) {
                        maxAmountType3 = value;
                    } else if (type.equals("2")) {
                        maxAmountType2 = value;
                    }
                }
            }
            hintView.setText(getResources().getString(R.string.new_stock_apply_max_hint, maxAmountType3, maxAmountType2));
            // Holdings are queried only after the limits are stored, because a row click reads
            // maxAmountType3 and maxAmountType2.
            queryHoldings();
        } else if(request == stockInfoRequest){// 新股申购信息 查询
            tp = TradePacket.fromBytes(p.getPayload());
            if (!tp.isSuccess()) {
                Toast toast = Toast.makeText(getActivity(), tp.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            int count = tp.getRowCount();
            if(count > 0){
                // Only the first row is used. The market type picks which stored market limit
                // applies. Any type other than 3 or 2 leaves that limit empty, so pickLowerPrice
                // returns null and the view shows "-".
                marketType = tp.getValue(0, "1021");
                String maxAmountBySize = "";// 按市场类型取的可申购上限
                if(marketType.equals("3")){
                    maxAmountBySize = maxAmountType3;
                }else if(marketType.equals("2")){
                    maxAmountBySize = maxAmountType2;
                }
                String maxAmountByPrice = tp.getValue(0, "2323");// 此股票可申购上限
                String date = tp.getValue(0, "1285");
                String name = tp.getValue(0, "1037");// 名称
                String stockPrice = tp.getValue(0, "1116");// 发行价格

                dateView.setText(Functions.formatDate(date));
                stockNameView.setText(name == null ? "" : name);
                priceView.setText(stockPrice == null ? "" : stockPrice);
                // Example: a stock limit of "5000.00" and a market limit of "10000" give
                // "5000.00", which is cut to "5000" at the decimal point.
                maxAmount = pickLowerPrice(maxAmountByPrice, maxAmountBySize);
                if (maxAmount == null) {
                    maxAmount = "-";
                } else if (maxAmount.contains(".")) {
                    maxAmount = maxAmount.split("\\.")[0];
                }
                availableCountView.setText(getResources().getString(R.string.new_robot_apply_max_amount, maxAmount));
            }
        } else if(request == entrustRequest){// 委托（埋单）
            tp = TradePacket.fromBytes(p.getPayload());
            if (!tp.isSuccess()) {
                showMessage(tp.getMessage());
                return;
            }
            int count = tp.getRowCount();
            // Success is announced only when the reply has a row. A successful reply with no rows
            // shows nothing.
            if(count > 0){
                tp.getValue(0,"1042");
                showMessage("埋单成功!");
            }
        } else if(request == holdingsRequest){
            tp = TradePacket.fromBytes(p.getPayload());
            if (!tp.isSuccess()) {
                showMessage(tp.getMessage());
                return;
            }

            rowCount = tp.getRowCount();
            // rowCount comes from this reply alone. The no-record background appears only when the
            // table also holds no earlier rows.
            if(rowCount == 0 && table.getDataModel().size() <= 0){
                table.setBackgroundResource(R.drawable.norecord);

            }else{
                table.setBackgroundResource(R.drawable.white_shadow_bg);
            }

            List<TableLayoutGroup.TableRow2> list = new ArrayList<TableLayoutGroup.TableRow2>();
            TableLayoutGroup.TableRow2 tr;
            String[] headerValues;
            int[] headerColor;
            if(rowCount > 0){
                // Rows are sorted by field 1289 before reading, and the sorted packet is saved, so
                // getRowData(position) in the row click returns the row shown at that position.
                tp.sortBy("1289");
                for(int i = 0; i < rowCount; i++){
                    tr = new TableLayoutGroup.TableRow2();
                    headerValues = new String[headerNames.length];
                    headerColor = new int[headerNames.length];
                    for(int j = 0; j < headerNames.length; j++){
                        try {
                            // A missing field makes trim throw, and the catch turns it into "-".
                            // Each value is then formatted by its column key, so columnKeys must
                            // be at least as long as headerNames.
                            headerValues[j] = tp.getValue(i,columnKeys[j]).trim();
                        }catch (Exception e){
                            headerValues[j] = "-";
                        }
                        headerValues[j] = TradeUtils.formatValue(columnKeys[j],headerValues[j]);
                        headerColor[j] = getResources().getColor(R.color.list_header_text_color);
                    }
                    tr.data = headerValues;
                    tr.colors = headerColor;
                    list.add(tr);
                }

                // pageIndex stays 0 throughout, so each reply refreshes the first page.
                saveRowData(tp, pageIndex);
                table.refreshData(list, pageIndex);
            }

        }

    }

    /**
     * 两个值都不为空且可解析时返回较小者，否则返回null
     */
    private String pickLowerPrice(String maxAmountByPrice, String maxAmountBySize) {
        if (maxAmountByPrice != null && !maxAmountByPrice.equals("")
                && maxAmountBySize != null && !maxAmountBySize.equals("")) {
            double maxAmountByPriceInNumber;
            double maxAmountBySizeInNumber;
            try {
                maxAmountByPriceInNumber = Double.parseDouble(maxAmountByPrice);
                maxAmountBySizeInNumber = Double.parseDouble(maxAmountBySize);
            } catch (Exception e) {
                return null;
            }
            // Compares the two values as doubles but returns the original string, leaving any
            // decimals for the caller to cut. On a tie the stock's own limit is returned, so
            // "3000" and "3000.0" give "3000".
            if (maxAmountByPriceInNumber > maxAmountBySizeInNumber) {
                return maxAmountBySize;
            } else {
                return maxAmountByPrice;
            }
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews must run before bindListeners, which attaches handlers to the views it sets.
        // onViewReady is called once the view is built.
        readArguments(getArguments());
        View v = inflater.inflate(R.layout.trade_new_robot_entrust, null);
        findViews(v);
        bindListeners(v);
        super.onViewReady();
        return v;
    }

    private void readArguments(Bundle arguments) {
        //具体需要接收的参数填写
    }

    /**
     * Both bounds are exclusive: "09:30" and "15:00" fail, while "09:31" and "14:59" pass. All
     * three strings are parsed with HH:mm onto the same base day, so only hour and minute decide
     * the result. A parse failure only prints a message.
     */
    private boolean isInTradingWindow(String currentTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        //当前时间
        Calendar cal = Calendar.getInstance();
        //开始时间
        Calendar from = Calendar.getInstance();
        //结束时间
        Calendar to = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(currentTime));
            from.setTime(sdf.parse("09:30"));
            to.setTime(sdf.parse("15:00"));
        } catch (ParseException ex) {
            System.err.println("格式不正确");
        }

        int result1 = cal.compareTo(from);
        int result2 = cal.compareTo(to);

        return (result1 > 0) && (result2 < 0);
    }

    /**
     * The inflated layout root is used directly as the popup's TextView. The tip click listener
     * builds the popup here once and re-shows the same tipPopwin afterwards.
     */
    private void showTipPopup(View parent) {
        //设置contentView
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.newstock_tip_popwin, null);
        TextView textView = (TextView) contentView;
        int a = Functions.dip2px(getActivity(), 10f);
        textView.setPadding(a, 0, a, 0);
        textView.setText(getResources().getString(R.string.new_robot_apply_hint));

        tipPopwin = new SelfPopwindow(getActivity());
        tipPopwin.setContent(contentView);
        tipPopwin.setTitle("温馨提示");
        tipPopwin.showAt(parent);
    }

    /**
     * Attaches every click and text handler to the views set by findViews, and returns true in
     * every case.
     */
    private boolean bindListeners(final View parent) {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOrder();
            }
        });
        analyseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putString("nexturl", com.android.dazhihui.util.AppConfig.getTradeNewStockAnalyseUrl());
                bundle.putString("names", getResources().getString(R.string.new_stock_analyse));

                intent.putExtras(bundle);
                intent.setClass(getActivity(), BrowserActivity.class);
                startActivity(intent);
            }
        });
        timeSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built on first use.
                if (timePickerDialog == null) {
                    initTimePicker();
                }

                timePickerDialog.show();
            }
        });
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipPopwin == null) {
                    showTipPopup(parent);
                } else {
                    tipPopwin.showAt(parent);
                }
            }
        });
        manualView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 另一个 Activity
                Bundle bundle = new Bundle();
                // Opens NewStockFragmentActivity with the new-stock menu title and a fixed mark
                // type. The host activity must be a BaseActivity for this cast.
                bundle.putString("name_Mark", getString(R.string.TradeHeaderMenu_NewStock));
                bundle.putInt("mark_type", 4660);
                ((BaseActivity) getActivity()).startScreen(NewStockFragmentActivity.class, bundle);
            }
        });
        fullCountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // confirmOrder and submitOrder both turn this marker text into a count of 0.
                countEdit.setText("满额");
            }
        });
        // 股票代码框监听
        stockCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            /**
             * 当代码框填写满6位时查询股票的申购信息，长度不为6位时将所有填入的信息清空
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 代码框输入代码6位时
                if (s.length() == 6) {
                    // Any six-character text is taken as the code. After a row click, the flag
                    // skips this one query because the row has already filled the form. Any other
                    // length resets the form, which also clears the flag.
                    stockCode = s.toString();
                    if (skipNextQuery) {
                        skipNextQuery = false;
                    } else {
                        queryStockInfo();
                    }
                } else {
                    resetForm();
                }
            }
        });

        return true;
    }

    private void findViews(View root){
        hintView = (TextView)root.findViewById(R.id.tv_sged);
        stockCodeEdit = (EditText)root.findViewById(R.id.et_stockcode);//填写申购代码
        stockNameView = (TextView)root.findViewById(R.id.tv_stockname);//股票名称
        priceView = (TextView)root.findViewById(R.id.tv_price);//发行价格
        analyseImage = (ImageView)root.findViewById(R.id.img_goto);
        dateView = (TextView)root.findViewById(R.id.tv_date);//申购日期
        timeView = (TextView)root.findViewById(R.id.tv_time);//下单时间
        timeSelectView = (ImageView)root.findViewById(R.id.img_select);//选择时间弹窗
        countEdit = (EditText)root.findViewById(R.id.et_count);//输入申购数量
        fullCountButton = (Button)root.findViewById(R.id.bt_fullcount);//满额
        availableCountView = (TextView)root.findViewById(R.id.tv_ava_count);//可申购上限
        submitButton = (Button) root.findViewById(R.id.btn);
        tipView = (TextView) root.findViewById(R.id.tv_tip);
        manualView = (TextView) root.findViewById(R.id.tv_manual);
        table = (TableLayoutGroup)root.findViewById(R.id.ll_table);


        // Row 0 of the looked-up lists gives the column titles, and row 1 gives the packet key
        // read for each column of the holdings reply.
        String[][] ss = StockRequestFields.lookupCodeLists("18013");//查询字段
        headerNames = ss[0];
        columnKeys = ss[1];
        table.setHeaderColumn(headerNames);
        table.setPullDownLoading(false);
        table.setColumnClickable(null);
        table.setContinuousLoading(true);
        table.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        table.setDrawHeaderSeparateLine(false);
        table.setHeaderTextColor(getResources().getColor(R.color.gray));
        table.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));//文字大小设置
        table.setHeaderHeight((int)getResources().getDimension(R.dimen.dip30));
        table.setLeftPadding(25);
        table.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        table.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        table.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        table.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 tableRow, int position) {
                // Set before the code is written, because setText fires the text watcher
                // immediately and that call must skip the stock-info query. The account is cleared
                // so confirmOrder picks it again for this row's market type.
                skipNextQuery = true;
                shareholderAccount = null;

                Hashtable<String, String> data = getRowData(position);

                // A row click presets the order time to 10:30, which lies inside the allowed
                // window.
                timeView.setText("10:30");

                String code = data.get("1036");
                stockCodeEdit.setText(code == null ? "" : code);

                String maxAmountByPrice = data.get("2323");// 此股票可申购上限
                marketType = data.get("1021");

                String name = data.get("1037");// 名称
                stockNameView.setText(name == null ? "" : name);
                String stockPrice = data.get("1116");// 发行价格
                priceView.setText(stockPrice == null ? "" : stockPrice);
                String date = data.get("1285");
                // Unlike the stock-info reply, the row's date is shown as stored, without
                // Functions.formatDate, and submitOrder sends it in that form.
                dateView.setText(date == null ? "" : date);

                String maxAmountBySize = "";// 按市场类型取的可申购上限
                if (marketType.equals("3")) {
                    maxAmountBySize = maxAmountType3;
                } else if (marketType.equals("2")) {
                    maxAmountBySize = maxAmountType2;
                }

                maxAmount = pickLowerPrice(maxAmountByPrice, maxAmountBySize);
                if (maxAmount == null) {
                    maxAmount = "-";
                } else if (maxAmount.contains(".")) {
                    maxAmount = maxAmount.split("\\.")[0];
                }
                availableCountView.setText(getResources().getString(R.string.new_robot_apply_max_amount, maxAmount));
            }

            @Override
            public void onTableHeaderClick(int column) {
            }

            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 tableRow) {

            }

            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 tableRow, int row, int column) {

            }
        });
        table.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void loadingUp() {

            }

            @Override
            public void loadingDown(int flag) {
                // No further page is requested; loading is simply marked finished.
                table.finishLoading();
            }
        });
    }


}
