/*
 * Runs the screen for declaring or withdrawing a tender-offer acceptance. The user picks a
 * shareholder account or types a six-digit security code. Each complete code sends a security-info
 * query (12338). Its reply fills the category, account, name and price or acquirer code, and for
 * declarations it then asks for the available quantity (11146). If that query returns no rows, a
 * name lookup (3346) runs instead, which can trigger an account query (11102). The confirm button
 * checks the inputs, shows a summary dialog, and only then sends the entrust request (12336). Each
 * reply is routed in handleResponse by comparing the request with the field holding the latest
 * request of that kind, so replies to replaced requests are dropped.
 */
package com.android.dazhihui.ui.delegate.screen.tenderoffer;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class TenderOfferEntrustFragment extends DelegateFragment implements View.OnClickListener {
    private EditText codeEdit;
    private EditText userCodeEdit;
    private EditText numberEdit;
    private EditText purchaseCodeEdit;
    private Button confirmButton;
    private TextView nameText;
    private TextView availableCountText;
    private LinearLayout purchaseCodeLayout;
    private Button minusButton;
    private Button plusButton;
    private Button allButton;
    private Button halfButton;
    private Button thirdButton;
    private TextView numberLabel;
    private TextView userCodeLabel;
    private View purchaseCodeDivider;
    private DropDownEditTextView accountSelector;
    /**
     * Mode of the screen: 4097 declares (sends "0" under 1026) and any other value withdraws
     * (sends "1"); it defaults to 4097 when no argument overrides it.
     */
    private int entrustType = 4097;
    /**
     * Each request field keeps only the most recent request of its kind; handleResponse matches by
     * identity, so a reply to an earlier, overwritten request falls through every branch.
     */
    private TradeRequest accountRequest = null;// 获取账户请求
    private TradeRequest entrustRequest = null;// 委托请求
    private TradeRequest availableRequest = null;// 可申购余额
    private TradeRequest stockInfoRequest = null;// 查询证券信息
    /**
     * Rows are read as [category code, account, marker]. After initViews it holds only categories
     * 2 to 5, in the same order as the dropdown entries, so a dropdown position indexes it
     * directly.
     */
    private String[][] marketTable = TradeUtils.accounts;
    /**
     * Current account and category; the dropdown and the query replies both set them, and
     * submitEntrust sends whatever they hold at that moment.
     */
    private String exchangeCode = "";
    private String categoryCode = "";
    private View rootView;
    BatchRequest nameRequest;

    /**
     * Emptying the code makes the text watcher see a length other than 6, so the other fields are
     * cleared as well.
     */
    private void clearCode() {
        codeEdit.setText("");
    }
    /**
     * The "--" placeholder is what the all, half and third buttons treat as zero; the code field
     * is left alone, so this does not re-enter the text watcher.
     */
    private void clearFields(){
        userCodeEdit.setText("");
        numberEdit.setText("");
        availableCountText.setText("--");
        nameText.setText("");
        purchaseCodeEdit.setText("");
    }
    /**
     * Must run after rootView is inflated. It reads the mode, binds the views, adapts labels to
     * the configured tender type, and builds the account dropdown.
     */
    private void initViews(){

        Bundle bundle = getArguments();
        if (bundle != null) {
            entrustType = bundle.getInt("type", 4097);
        }

        accountSelector = (DropDownEditTextView) rootView.findViewById(R.id.sp_account);
        codeEdit = (EditText) rootView.findViewById(R.id.et_code);
        userCodeEdit = (EditText) rootView.findViewById(R.id.et_user_code);
        numberEdit = (EditText) rootView.findViewById(R.id.et_number);
        numberEdit.setFocusable(true);
        numberEdit.setFocusableInTouchMode(true);

        purchaseCodeEdit = (EditText) rootView.findViewById(R.id.et_purchase_code);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        availableCountText = (TextView) rootView.findViewById(R.id.tv_ava_count);
        numberLabel = (TextView) rootView.findViewById(R.id.tv_number);
        userCodeLabel = (TextView) rootView.findViewById(R.id.tv_user_code);

        minusButton = (Button) rootView.findViewById(R.id.btn_minus);
        plusButton = (Button) rootView.findViewById(R.id.btn_plus);
        allButton = (Button) rootView.findViewById(R.id.btn_all);
        halfButton = (Button) rootView.findViewById(R.id.btn_half);
        thirdButton = (Button) rootView.findViewById(R.id.btn_third);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);

        purchaseCodeLayout= (LinearLayout) rootView.findViewById(R.id.ll_purchase_code);
        purchaseCodeDivider= rootView.findViewById(R.id.v_purchase_code);

        // Withdraw mode hides the ll_bottom container and relabels the quantity.
        if (entrustType == 4098) {
            rootView.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
            numberLabel.setText("解除数量");
        }
        clearFields();

        // Tender type 3 starts with category "2" labels and keeps only categories 2 and 4; type 2
        // starts with "3" and keeps 3 and 5. Other values leave the full TradeUtils.accounts
        // table.
        if(AppConfig.getTenderOfferType()==3){
            updateLabels("2");
            marketTable = TradeUtils.filterAccounts(new String[]{"2", "4"});
        }else if(AppConfig.getTenderOfferType()==2){
            updateLabels("3");
            marketTable = TradeUtils.filterAccounts(new String[]{"3", "5"});
        }


        accountSelector.setEditable(false);
        // The position maps straight to a marketTable row only because the table is rebuilt below
        // to match the list.
        accountSelector.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {

            @Override
            public void onItemChange(String item, int position) {
                // The position indexes marketTable, which keeps only the rows listed below.
                categoryCode = marketTable[position][0];
                exchangeCode = marketTable[position][1];
                updateLabels(categoryCode);
            }
        });

        // Labels are built as market name, a space, then the account.
        ArrayList<String> arrayList = new ArrayList<String>();
        ArrayList<String[]> listed = new ArrayList<String[]>();
        if (marketTable != null) {
            for (int i = 0; i < marketTable.length; i++) {
                if("2".equals(marketTable[i][0])||"3".equals(marketTable[i][0])||
                        "4".equals(marketTable[i][0])||"5".equals(marketTable[i][0])){
                    arrayList.add(TradeUtils.getMarketName(marketTable[i][0]) + " "
                            + marketTable[i][1]);
                    listed.add(marketTable[i]);
                }

            }
            // Replacing the table with the kept rows keeps row indices equal to dropdown
            // positions; for example, from rows with categories 1, 2, 3 the dropdown gets two
            // entries, and position 0 now means the old second row.
            marketTable = listed.toArray(new String[0][]);
        }
        // The dropdown is shown with index 0 passed as its position.
        accountSelector.setDataList(arrayList, 0, true);
    }

    private void setListeners(){
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a code of exactly six characters triggers the query; typing, deleting or
                // clearing to any other length wipes the dependent fields, so stale results never
                // sit beside a partial code.
                if (s.length() == 6) {
                    queryStockInfo(s.toString());
                } else {
                    /***可申购余额清零**/
                    clearFields();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Every button is dispatched through onClick by view id.
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        halfButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }


    /**
     * Runs only from the confirm dialog. It returns silently when not logged in and otherwise
     * reads the current field values into the packet.
     */
    private void submitEntrust() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        int functionId = 12336;
        TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(functionId));
        tradePacket.put("1021", categoryCode);// 证券类别
        tradePacket.put("1019", exchangeCode);// 股东账号
        tradePacket.put("1036", codeEdit.getText().toString());// 证券代码
        tradePacket.put("1040", numberEdit.getText().toString());// 委托数量
        tradePacket.put("1821", userCodeEdit.getText().toString());// 要约价格或收购人代码
        if(entrustType == 4097){
            tradePacket.put("1026","0"); //0-申报 1-解除
        }else {
            tradePacket.put("1026","1"); //0-申报 1-解除
        }

        // The purchase code is written under 1036, the same key the security code used above,
        // whenever its row is visible.
        if(purchaseCodeLayout.getVisibility()==View.VISIBLE){
            tradePacket.put("1036", purchaseCodeEdit.getText().toString());// 申购编码
        }
        CryptoPacket[] cryptoPackets = {new CryptoPacket(tradePacket.toBytes())};
        entrustRequest = new TradeRequest(cryptoPackets);
        entrustRequest.setTradePacket(tradePacket);
        // The listener is registered before sending so the reply reaches handleResponse. The code
        // is cleared afterwards, once its value is already in the packet, and this also wipes the
        // other fields through the watcher.
        registRequestListener(entrustRequest);
        sendRequest(entrustRequest, true);
        clearCode();
    }

    /**设置不同市场 的 显示**/
    private void updateLabels(String market){
        // Categories 3 and 5 get a decimal price input and, unless the flag is 8661, the
        // purchase-code row. Categories 2 and 4 get an integer acquirer-code input and no
        // purchase-code row. Any other category changes nothing.
        if (TenderOfferMarketUtil.isShanghaiMarket(market)) {
            if(AppConfig.getFlag()==8661){
                purchaseCodeDivider.setVisibility(View.GONE);
                purchaseCodeLayout.setVisibility(View.GONE);
            }else {
                purchaseCodeDivider.setVisibility(View.VISIBLE);
                purchaseCodeLayout.setVisibility(View.VISIBLE);
            }
            userCodeLabel.setText("要约申购价格");
            userCodeEdit.setHint("请输入要约申购价格");
            userCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            if (entrustType == 4097) {
                numberEdit.setHint("请输入预售数量");
            } else {
                numberEdit.setHint("请输入解除数量");
            }

        } else if (TenderOfferMarketUtil.isShenzhenMarket(market)) {
            purchaseCodeDivider.setVisibility(View.GONE);
            purchaseCodeLayout.setVisibility(View.GONE);
            userCodeLabel.setText("收购人代码");
            userCodeEdit.setHint("请输入收购人代码");
            userCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            if (entrustType == 4097) {
                numberEdit.setHint("请输入预售数量");
            } else {
                numberEdit.setHint("请输入解除数量");
            }
        }
    }

    /**
     * Fallback lookup used when the security-info query returns no rows. The trimmed, upper-cased
     * code is sent and the trimmed code is kept as the tag.
     */
    private void queryStockName(String result) {
        int request = 3346;
        PacketWriter writer = new PacketWriter(request);
        writer.writeString(result.trim().toUpperCase());
        nameRequest = new BatchRequest(writer);
        nameRequest.setTag(result.trim());
        registRequestListener(nameRequest);
        sendRequest(nameRequest);
    }
    private void queryStockInfo(String result) {
        // Both guards return without sending, so nothing in the screen changes.
        if(!TradeUtils.isLoggedIn())
            return;
        if (TextUtils.isEmpty(result)) {
            return;
        }
        int functionId = 12338;
        TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(functionId));
        tradePacket.put("1036", result);// 证券代码
        CryptoPacket[] cryptoPackets = {new CryptoPacket(tradePacket.toBytes())};
        stockInfoRequest = new TradeRequest(cryptoPackets);
        stockInfoRequest.setTradePacket(tradePacket);
        registRequestListener(stockInfoRequest);
        sendRequest(stockInfoRequest, true);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // The base class handles the reply first; a null response ends here.
        super.handleResponse(request, response);
        if (response == null){
            return;
        }
        if (request==nameRequest){
            ResponsePacket.Payload responsePacket = ((ResponsePacket) response).getPayload();
            if (responsePacket != null && responsePacket.protocol == 3346) {
                if (responsePacket != null) {
                    byte[] data = responsePacket.data;
                    if (data != null && data.length > 0) {
                        PacketReader reader = new PacketReader(data);
                        // Each record holds two strings, a type byte, another byte, two ints and a
                        // long. Every field is read even when skipped, so the reader stays aligned
                        // for the next record.
                        int total = reader.readUnsignedShort();
                        for (int i = 0; i < total; i++) {
                            String res = reader.readString();
                            String bb = reader.readString();
                            int type = reader.readByte();
                            reader.readByte();
                            reader.readInt();
                            reader.readInt();
                            reader.readLong();
                            // Records whose type is in this excluded list, or whose code starts
                            // with "OF", are passed over. The first remaining record sets the name
                            // and stops the loop.
                            if(type!=0 && type!=5&& type!=6&& type!=7&& type!=8
                                    && type!=13 && type!=17&& type!=19&& type!=21)
                            {
                                if(res != null && res.startsWith("OF")){
                                    continue;
                                }
                                nameText.setText(Functions.nonNull(bb));
                                //代码带市场前缀时，按前缀查询股东账户
                                if (res.length()>2){
                                    queryAccount(Functions.stripMarketPrefix(res),res.substring(0,2));
                                }
                                break;
                            }
                        }
                        reader.close();
                    }
                }
            }
            return;
        }
        // Every remaining branch expects an encrypted trade reply; if the connection check fails,
        // handling stops.
        if (!(response instanceof TradeResponse2)) {
            return;
        }
        CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
        boolean connected = CryptoPacket.checkConnected(cryptoPacket, getActivity());
        if (!connected) {
            return;
        }
        TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());

        // On a failed reply, only a toast is shown and the fields keep their values.
        if (request == stockInfoRequest) {
            if (!tradePacket.isSuccess()) {
                showToast(tradePacket.getMessage());
                return;
            }
            if (tradePacket.getRowCount() > 0) {
                categoryCode = Functions.nonNull(tradePacket.getValue(0, "1021"));
                //上海交易所的证券暂不支持
                if(AppConfig.getTenderOfferType()==3 && TenderOfferMarketUtil.isShanghaiMarket(categoryCode)){
                    showToast("暂不支持上海交易所的证券");
                    clearCode();
                    return;
                }
                //深圳交易所的证券暂不支持
                if(AppConfig.getTenderOfferType()==2 && TenderOfferMarketUtil.isShenzhenMarket(categoryCode)){
                    showToast("暂不支持深圳交易所的证券");
                    clearCode();
                    return;
                }
                if (marketTable != null) {
                    // Scans from the end. Each row of the category sets exchangeCode, but a row
                    // whose marker is "1" wins and stops the scan. For example, rows [2,A,0],
                    // [2,B,1], [2,C,0] give C, then B, then stop, so B. Without any "1" marker,
                    // the first matching row in table order wins.
                    for (int i = marketTable.length - 1; i >= 0; i--) {
                        if (marketTable[i][0].equals(categoryCode)) {
                            if (marketTable[i][2] != null
                                    && marketTable[i][2].equals("1")) {
                                exchangeCode = marketTable[i][1];
                                break;
                            }
                            exchangeCode = marketTable[i][1];
                        }
                    }
                }
                ArrayList<String> data = accountSelector.getDataList();
                // Selects the first dropdown entry whose label contains both the account and the
                // market name, so the visible account follows the security.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).contains(exchangeCode)
                            && data.get(i).contains(TradeUtils.getMarketName(categoryCode))) {
                        accountSelector.setDataList(accountSelector.getDataList(), i, true);
                        break;
                    }
                }

                nameText.setText(Functions.nonNull(tradePacket.getValue(0, "1037")));//证券名称
                // The acquirer code is prefilled only for Shenzhen categories when the flag is
                // 8661; for Shanghai categories the price from 1823 is always prefilled.
                if(AppConfig.getFlag()==8661 && TenderOfferMarketUtil.isShenzhenMarket(categoryCode)){
                    userCodeEdit.setText(Functions.nonNull(tradePacket.getValue(0,"1821")));//收购人代码
                }else if(TenderOfferMarketUtil.isShanghaiMarket(categoryCode)){
                    userCodeEdit.setText(Functions.nonNull(tradePacket.getValue(0,"1823")));//要约申购价格
                }


            } else {
                //查询证券名称
                queryStockName(codeEdit.getText().toString());
            }
            // Reached after both the rows and the no-rows path, but not after a refusal. With no
            // rows, exchangeCode still holds the earlier or dropdown-selected account.
            if (entrustType ==4097) {
                //预售业务才进行可申购余额查询
                queryAvailableCount(exchangeCode,codeEdit.getText().toString());
            }

        } else if (request == availableRequest) {
            // 得到可申购数量
            if (!tradePacket.isSuccess()) {
                showToast(tradePacket.getMessage());
                return;
            }
            // The quantity is cut at the decimal point, so "1500.00" shows as "1500". An empty
            // value shows as "--".
            if (tradePacket.getRowCount() > 0) {
                int pos = 0;
                String text = Functions.nonNull(tradePacket.getValue(pos, "1060"));
                if (TextUtils.isEmpty(text)) {
                    text = "--";
                }
                if (text.contains(".")) {
                    text = text.substring(0, text.indexOf("."));
                }
                availableCountText.setText(text);
            }
        } else if (request == entrustRequest) {
            // 申报提交返回结果
            if (!tradePacket.isSuccess()) {
                // Entrust failures and successes are reported with showMessage rather than a
                // toast; the code was already cleared when the request was sent.
                showMessage(tradePacket.getMessage());
                return;
            }
            // The contract number is read from key 1042 of the first row.
            showMessage("委托请求提交成功。合同号为：" + tradePacket.getValue(0, "1042"));
        } else if (request == accountRequest) {
            // A reply without a security code in row 0 changes nothing. Otherwise the category is
            // taken from it, and the account is resolved and selected exactly as in the
            // security-info branch.
            if (TextUtils.isEmpty(tradePacket.getValue(0, "1036")))// 证券代码
                return;
            categoryCode = tradePacket.getValue(0, "1021");
            if (marketTable != null) {
                for (int i = marketTable.length - 1; i >= 0; i--) {
                    if (marketTable[i][0].equals(categoryCode)) {
                        if (marketTable[i][2] != null
                                && marketTable[i][2].equals("1")) {
                            exchangeCode = marketTable[i][1];
                            break;
                        }
                        exchangeCode = marketTable[i][1];
                    }
                }
            }
            ArrayList<String> data = accountSelector.getDataList();
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).contains(exchangeCode)
                        && data.get(i).contains(TradeUtils.getMarketName(categoryCode))) {
                    accountSelector.setDataList(accountSelector.getDataList(), i, true);
                    break;
                }
            }

        }
    }

    /**
     * Both the account and the code must be non-empty. An empty account, such as one not yet
     * resolved, means no request is sent and the count stays "--".
     */
    private void queryAvailableCount(String stockAccount,String result) {
        if (TradeUtils.isLoggedIn() == false)
            return;
        if (TextUtils.isEmpty(result)||TextUtils.isEmpty(stockAccount)) {
            return;
        }
        int functionId = 11146;
        TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(functionId));
        tradePacket.put("1019", stockAccount);// 证券账号
        tradePacket.put("1036", result);// 证券代码
        tradePacket.put("1206", "0");
        tradePacket.put("1277", "1");
        CryptoPacket[] cryptoPackets = {new CryptoPacket(tradePacket.toBytes())};
        availableRequest = new TradeRequest(cryptoPackets);
        availableRequest.setTradePacket(tradePacket);
        registRequestListener(availableRequest);
        sendRequest(availableRequest, true);
    }

    // 按证券代码和市场前缀查询股东账户
    private void queryAccount(String result,String stockAccount) {
        if (result == null)
            return;
        if (TradeUtils.isLoggedIn() == false)
            return;
        int functionId = 11102;
        TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(functionId));
        tradePacket.put("1003", stockAccount);// 市场前缀
        tradePacket.put("1036", result);// 证券代码
        CryptoPacket[] cryptoPackets = {new CryptoPacket(tradePacket.toBytes())};
        accountRequest = new TradeRequest(cryptoPackets);
        registRequestListener(accountRequest);
        sendRequest(accountRequest, false);
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // Any request that times out or fails shows the same generic toast after the base
        // handling.
        super.handleTimeout(request);
        showToast("网络请求超时，请稍候再试。");
    }

    @Override
    public void netException(NetRequest request, Exception exception) {
        super.netException(request, exception);
        showToast("网络请求异常，请稍候再试。");
    }



    /**
     * The quantity buttons work in steps of 100 shares and place the cursor at the end of the new
     * text.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_minus){
            String num = numberEdit.getText().toString();
            if (TextUtils.isEmpty(num)) {
                return;
            }
            // An empty field is ignored. Otherwise the value drops by 100 and is clamped at zero,
            // so "150" becomes 50 and "80" becomes 0.
            long r = Long.parseLong(num);
            r = r - 100;
            if (r < 0) {
                r = 0;
            }
            numberEdit.setText(String.valueOf(r));
            numberEdit.requestFocus();
            numberEdit.setSelection(String.valueOf(r).length());
        } else if (v.getId() == R.id.btn_plus) {
            String num = numberEdit.getText().toString();
            // An empty field counts as 0, so the first press gives 100.
            if (TextUtils.isEmpty(num)) {
                num = "0";
            }
            long r = Long.parseLong(num);
            r = r + 100;
            numberEdit.setText(String.valueOf(r));
            numberEdit.requestFocus();
            numberEdit.setSelection(String.valueOf(r).length());
        } else if (v.getId() == R.id.btn_all) {
            String num = availableCountText.getText().toString();
            numberEdit.requestFocus();
            // With no available count ("--" or empty), the quantity becomes "0"; otherwise the
            // full count is copied unchanged.
            if (num.isEmpty() || "--".equals(num)) {
                numberEdit.setText("0");
                numberEdit.setSelection(1);
            } else {
                numberEdit.setText(num);
                numberEdit.setSelection(num.length());
            }
        } else if (v.getId() == R.id.btn_half) {
            String num = availableCountText.getText().toString();
            numberEdit.requestFocus();
            if (num.isEmpty() || "--".equals(num)) {
                numberEdit.setText("0");
                numberEdit.setSelection(1);
            } else {
                long r = Long.parseLong(num);
                // Integer division rounds down to whole lots of 100: 1550 / 2 = 775, then / 100 =
                // 7, then * 100 = 700.
                r = r / 2 / 100 * 100;
                numberEdit.setText(String.valueOf(r));
                numberEdit.setSelection(String.valueOf(r).length());
            }
        } else if (v.getId() == R.id.btn_third) {
            String num = availableCountText.getText().toString();
            numberEdit.requestFocus();
            if (num.isEmpty() || "--".equals(num)) {
                numberEdit.setText("0");
                numberEdit.setSelection(1);
            } else {
                long r = Long.parseLong(num);
                // The same rounding applies to a third: 1000 / 3 = 333, then 3, then 300.
                r = r / 3 / 100 * 100;
                numberEdit.setText(String.valueOf(r));
                numberEdit.setSelection(String.valueOf(r).length());
            }
        } else if (v.getId() == R.id.btn_confirm) {
            //确定提交
            String code = codeEdit.getText().toString();
            // Checks run in this order, and the first empty field stops with a toast. An empty
            // price or acquirer code with a category outside 2 to 5 stops silently.
            if (TextUtils.isEmpty(code)) {
                showToast("请输入证券代码。");
                return;
            }
            String userCode = userCodeEdit.getText().toString();
            if (TextUtils.isEmpty(userCode)) {
                if (TenderOfferMarketUtil.isShanghaiMarket(categoryCode)) {
                    showToast("请输入要约申购价格。");
                } else if (TenderOfferMarketUtil.isShenzhenMarket(categoryCode)) {
                    showToast("请输入收购人代码。");
                }
                return;
            }
            String num = numberEdit.getText().toString();
            if (TextUtils.isEmpty(num)) {
                if (entrustType == 4097) {
                    showToast("请输入预受数量");
                } else {
                    showToast("请输入解除数量");
                }
                return;
            }
            String purchaseCode= purchaseCodeEdit.getText().toString();
            // The purchase code is required only while its row is visible, which matches when
            // submitEntrust sends it.
            if(purchaseCodeLayout.getVisibility()==View.VISIBLE && TextUtils.isEmpty(purchaseCode)){
                showToast("请输入申购编码。");
                return;
            }
            // The summary reuses the current label texts, so it reads "要约申购价格" or "收购人代码" and the
            // declared or withdrawal quantity label as set by updateLabels.
            DialogModel dialogModel = DialogModel.create();
            dialogModel.add("股东账号:", accountSelector.getCurrentItem());
            if (!TextUtils.isEmpty(nameText.getText().toString())) {
                dialogModel.add("证券名称:", nameText.getText().toString());
            }
            dialogModel.add("证券代码:", code);
            dialogModel.add(userCodeLabel.getText().toString()+":", userCode);
            if(purchaseCodeLayout.getVisibility()==View.VISIBLE){
                dialogModel.add("申购编码:", purchaseCode);
            }
            dialogModel.add(numberLabel.getText().toString()+":", num);

            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setTitle("确认" + (entrustType == 4097 ? "申报" : "解除"));
            confirmDialog.setListData(dialogModel.getTableList());
            confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    // Nothing is sent until the user confirms; cancelling leaves every field as it
                    // was.
                    submitEntrust();
                }
            });

            confirmDialog.setCancelButton(getResources().getString(R.string.cancel), null);
            confirmDialog.showIn(getActivity());
        }

    }

    /**
     * 初始化布局
     * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run after inflation because it looks up views in rootView, and
        // setListeners needs the views that initViews binds.
        rootView= inflater.inflate(R.layout.trade_tender_offer_entrust, container, false);
        initViews();
        setListeners();
        return rootView;
    }

}
