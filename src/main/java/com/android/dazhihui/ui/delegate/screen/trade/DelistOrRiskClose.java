/*
 * Shows a user's stock accounts returned by a trade query and lets them pick some to submit in a
 * close request, in one of two modes chosen by the "type" extra. init reads the mode, builds the
 * views and sends query 12332. handleResponse tells the query and submit replies apart by request
 * identity. The query reply is parsed into AppAccount rows kept in arrayList, with a parallel
 * CheckBox array built by setDataToView. The submit button gathers the checked rows, confirms them
 * in a dialog and sends packet 12334, and a successful submit re-runs the query to refresh the
 * list.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class DelistOrRiskClose extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /**
     * The four view arrays are parallel to arrayList: index i of each belongs to arrayList.get(i),
     * and all are rebuilt together in setDataToView.
     */
    private CheckBox[] appCheckCdr;
    private TextView[] appTextMarket;
    private TextView[] appTextStockAccount;
    private ImageView[] appTextYes;
    /**
     * Only "delistclose" and "riskclose" are compared; the extra defaults to "delistclose".
     */
    private String appType;
    private ArrayList<AppAccount> arrayList;
    /**
     * Read from the query reply and set to "0" when absent; only the value "1" makes
     * sbmtMarketLevel send the selected accounts.
     */
    private String backNum;
    /**
     * "0" in delistclose mode and "1" otherwise, matching the field 1820 value the query sends;
     * the submit packet reuses it.
     */
    private String flagHuShen;
    private Button mBtnCDRSBMT;
    private LinearLayout mLlContainCdr;
    private String mTitle;
    private String operationMsg;
    private DzhHeader titleTop;
    /**
     * handleResponse matches replies to these fields by reference, so a reply to a request that
     * has since been replaced matches neither branch.
     */
    private TradeRequest tradingMarketLevel;
    private TradeRequest tradingSubmitLevel;

    class SubmitClickListener implements View.OnClickListener {
        SubmitClickListener() {
        }

        /**
         * Picks accounts by checkbox index, which works only because setDataToView made one
         * checkbox per arrayList entry in the same order. Given three rows with the second
         * disabled, list receives entries 0 and 2. With a null or empty arrayList the click does
         * nothing, not even the toast.
         */
        public void onClick(View v) {
            if (DelistOrRiskClose.this.arrayList != null && !DelistOrRiskClose.this.arrayList.isEmpty()) {
                ArrayList<AppAccount> list = new ArrayList<>();
                for (int i = 0; i < DelistOrRiskClose.this.appCheckCdr.length; i++) {
                    if (DelistOrRiskClose.this.appCheckCdr[i].isChecked()) {
                        list.add(DelistOrRiskClose.this.arrayList.get(i));
                    }
                }
                if (list.isEmpty()) {
                    DelistOrRiskClose.this.showShortToast("\u8bf7\u52fe\u9009\u9700\u8981\u6ce8\u9500\u7684\u8d26\u53f7\uff01");
                } else {
                    DelistOrRiskClose.this.showConfirmDialog(DelistOrRiskClose.this.operationMsg, list);
                }
            }
        }
    }

    /**
     * One parsed query entry: the market code, the account, and a status flag where "0" marks a
     * row that cannot be selected.
     */
    static class AppAccount {
        String appTradingLevel;
        String backStockAccount;
        String isMarketTime;

        AppAccount() {
        }
    }

    /**
     * Header style 40 with the mode title set in init, so init must run before the header is
     * built.
     */
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = this.mTitle;
        titleConfig.listener = this;
    }

    public void getTitle(DzhHeader titleObj) {
        this.titleTop = titleObj;
    }

    /**
     * The header is refreshed by hand so it picks up the new look as well.
     */
    protected void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
        this.titleTop.refresh();
    }

    /**
     * The extras are read before initViews and querySubmitLevel because the query branches on
     * appType.
     */
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.delist_risk_close_activity);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.appType = extras.getString("type", "delistclose");
            this.flagHuShen = this.appType.equals("delistclose") ? "0" : "1";
            this.mTitle = this.appType.equals("delistclose") ? "\u9000\u5e02\u6574\u7406\u677f\u6ce8\u9500" : "\u98ce\u9669\u8b66\u793a\u677f\u6ce8\u9500";
        }
        initViews();
        querySubmitLevel();
    }

    /**
     * Tag 0 closes the screen; every click returns false.
     */
    public boolean OnChildClick(View v) {
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket tradePack = ((TradeResponse2) response).getTradePack();
        // Nothing below runs unless checkConnected accepts the reply packet.
        if (CryptoPacket.checkConnected(tradePack, this)) {
            TradePacket trPacket = TradePacket.parse(tradePack.getPayload());
            int rowCount;
            String stockAccount;
            if (request == this.tradingSubmitLevel) {
                if (trPacket.isSuccess()) {
                    // With zero rows, arrayList and the shown rows stay as they were.
                    rowCount = trPacket.getRowCount();
                    if (rowCount > 0) {
                        stockAccount = Functions.safeString(trPacket.getValue(0, "1326"));
                        Functions.safeString(trPacket.getValue(0, "1947"));
                        this.operationMsg = Functions.safeString(trPacket.getValue(0, "1208"));
                        // A missing value becomes "0", so the later equals call in sbmtMarketLevel
                        // has a string.
                        this.backNum = trPacket.getValue(0, "1819");
                        if (this.backNum == null) {
                            this.backNum = "0";
                        }
                        // Field 1326 holds entries split by "|", each split by ",". For
                        // "2,A1,1,0|1,B2,1,1|3,C3,0,1", B2 is dropped because its code is not "2"
                        // or "3". Delistclose reads the status from the third field (A1 "1", C3
                        // "0"), and riskclose from the fourth (A1 "0", C3 "1"). Each kept entry
                        // needs at least three fields, or four in riskclose mode.
                        String[] splitMarket = stockAccount.split("\\|");
                        ArrayList<AppAccount> arrayListAppAccount = new ArrayList<>();
                        for (String split : splitMarket) {
                            AppAccount appAccount = new AppAccount();
                            String[] stockAccountValue = split.split(",");
                            if (this.appType.equals("delistclose") && (stockAccountValue[0].equals("2") || stockAccountValue[0].equals("3"))) {
                                appAccount.appTradingLevel = stockAccountValue[0];
                                appAccount.backStockAccount = stockAccountValue[1];
                                appAccount.isMarketTime = stockAccountValue[2];
                                arrayListAppAccount.add(appAccount);
                            } else if (this.appType.equals("riskclose") && (stockAccountValue[0].equals("2") || stockAccountValue[0].equals("3"))) {
                                appAccount.appTradingLevel = stockAccountValue[0];
                                appAccount.backStockAccount = stockAccountValue[1];
                                appAccount.isMarketTime = stockAccountValue[3];
                                arrayListAppAccount.add(appAccount);
                            }
                        }
                        // Replaced together with the rebuilt checkboxes so submit indices stay
                        // aligned.
                        this.arrayList = arrayListAppAccount;
                        setDataToView(arrayListAppAccount);
                    }
                } else {
                    showShortToast(trPacket.getErrorMessage());
                }
            } else if (request == this.tradingMarketLevel) {
                // The confirm handler re-queries so the list shows the accounts' new status.
                if (trPacket.isSuccess()) {
                    // Show the result, then reload the account list
                    showMessageDialog(trPacket.getValue(0, "1208"), new ConfirmDialog.ConfirmListener() {
                        public void onListener() {
                            DelistOrRiskClose.this.querySubmitLevel();
                        }
                    });
                } else {
                    promptTrade(trPacket.getErrorMessage());
                }
            }
        }
    }

    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
    }

    /**
     * Clears the container and resizes every view array to the new list. Rows whose status is "0"
     * are disabled and unchecked, and all others start enabled and checked, so an untouched submit
     * includes every selectable account.
     */
    private void setDataToView(ArrayList<AppAccount> _arrayList) {
        this.mLlContainCdr.removeAllViews();
        this.appCheckCdr = new CheckBox[_arrayList.size()];
        this.appTextMarket = new TextView[_arrayList.size()];
        this.appTextStockAccount = new TextView[_arrayList.size()];
        this.appTextYes = new ImageView[_arrayList.size()];
        for (int i = 0; i < _arrayList.size(); i++) {
            View cdrInflate = getLayoutInflater().inflate(R.layout.delist_risk_main_open_item, null);
            this.appCheckCdr[i] = (CheckBox) cdrInflate.findViewById(R.id.cb);
            this.appTextMarket[i] = (TextView) cdrInflate.findViewById(R.id.tvMarket);
            this.appTextMarket[i].setText(TradeUtils.getMarketName(_arrayList.get(i).appTradingLevel));
            this.appTextStockAccount[i] = (TextView) cdrInflate.findViewById(R.id.tvAccount);
            this.appTextStockAccount[i].setText(_arrayList.get(i).backStockAccount);
            this.appTextYes[i] = (ImageView) cdrInflate.findViewById(R.id.ivOpen);
            if ("0".equals(_arrayList.get(i).isMarketTime)) {
                this.appCheckCdr[i].setEnabled(false);
                this.appCheckCdr[i].setChecked(false);
                this.appTextYes[i].setImageResource(R.drawable.trade_cdr_unopen);
            } else {
                this.appCheckCdr[i].setEnabled(true);
                this.appCheckCdr[i].setChecked(true);
                this.appTextYes[i].setImageResource(R.drawable.trade_cdr_open);
            }
            // The first row hides its divider so no line shows above the list.
            if (i == 0) {
                cdrInflate.findViewById(R.id.vLine).setVisibility(View.GONE);
            }
            this.mLlContainCdr.addView(cdrInflate);
        }
    }

    private void initViews() {
        this.titleTop = (DzhHeader) findViewById(R.id.header);
        this.titleTop.setup(this, this);
        this.mLlContainCdr = (LinearLayout) findViewById(R.id.llContent);
        this.mBtnCDRSBMT = (Button) findViewById(R.id.btn_confirm);
        // The listener reads arrayList when clicked, so it stays in step with later refreshes.
        this.mBtnCDRSBMT.setOnClickListener(new SubmitClickListener());
    }

    /**
     * Both branches build the same packet and differ only in field 1820 ("0" for delistclose, "1"
     * otherwise). The new request is stored before sending so handleResponse can recognise its
     * reply.
     */
    private void querySubmitLevel() {
        TradePacket tp = TradeUtils.createPacket("12332");
        CryptoPacket[] packArr;
        if (this.appType.equals("delistclose")) {
            tp.putString("1820", "0");
            tp.putString("1021", "");
            packArr = new CryptoPacket[1];
            packArr[0] = new CryptoPacket(tp.toBytes());
            this.tradingSubmitLevel = new TradeRequest(packArr);
            registRequestListener(this.tradingSubmitLevel);
            sendRequest(this.tradingSubmitLevel, true);
            return;
        }
        tp.putString("1820", "1");
        tp.putString("1021", "");
        packArr = new CryptoPacket[1];
        packArr[0] = new CryptoPacket(tp.toBytes());
        this.tradingSubmitLevel = new TradeRequest(packArr);
        registRequestListener(this.tradingSubmitLevel);
        sendRequest(this.tradingSubmitLevel, true);
    }

    /**
     * The dialog cannot be dismissed without a button; cancel does nothing, and confirm submits
     * the accounts chosen at click time using the backNum in effect when confirm is pressed.
     */
    private void showConfirmDialog(String msg, final ArrayList<AppAccount> _arrayList) {
        AgreementDialog agreementDialog = new AgreementDialog();
        agreementDialog.setTitle(this.mTitle);
        agreementDialog.setContentText(msg);
        agreementDialog.setCancelable(false);
        agreementDialog.setConfirmButton("\u786e\u5b9a", new ConfirmDialog.ConfirmListener() {
            public void onListener() {
                DelistOrRiskClose.this.sbmtMarketLevel(DelistOrRiskClose.this.backNum, _arrayList);
            }
        });
        agreementDialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
            public void onListener() {
            }
        });
        agreementDialog.showIn(this);
    }

    /**
     * When backNum is "1", the codes and accounts are joined with a trailing comma each: (2,A1)
     * and (3,C3) give "2,3," and "A1,C3,". With any other backNum both fields go out empty.
     */
    private void sbmtMarketLevel(String backNum, ArrayList<AppAccount> _arrayList) {
        StringBuilder sketchLevel = new StringBuilder("");
        StringBuilder stockAccountBuilder = new StringBuilder("");
        // Account codes are only sent when the server flag is "1"
        if (backNum.equals("1")) {
            for (AppAccount app : _arrayList) {
                String stockAccount = app.backStockAccount;
                sketchLevel.append(app.appTradingLevel);
                sketchLevel.append(",");
                stockAccountBuilder.append(stockAccount);
                stockAccountBuilder.append(",");
            }
        }
        TradePacket tp = TradeUtils.createPacket("12334");
        tp.putString("1026", "1");
        tp.putString("1021", sketchLevel.toString());
        tp.putString("1019", stockAccountBuilder.toString());
        tp.putString("1820", this.flagHuShen);
        CryptoPacket[] packArr = new CryptoPacket[1];
        packArr[0] = new CryptoPacket(tp.toBytes());
        this.tradingMarketLevel = new TradeRequest(packArr);
        registRequestListener(this.tradingMarketLevel);
        sendRequest(this.tradingMarketLevel, true);
    }
}
