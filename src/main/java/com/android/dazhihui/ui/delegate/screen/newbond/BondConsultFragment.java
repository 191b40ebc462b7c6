/*
 * Shows a bond query list on top of TradeQueryScreen and lets the user answer a quote from one of
 * its rows. In category 22184, each row's agree and reject buttons go through prepareConfirm,
 * which stores the row and the choice and opens a confirmation dialog. Confirming either uses the
 * account held in ConsultDealTabActivity.selectedAccount or first sends an 11102 lookup to find
 * the exchange; submitReply then sends the reply packet. In the other categories, tapping a row
 * opens a quote screen instead. finishRequest adds this screen's filters to the list query, and
 * filterResponse sorts the result by field 3123 when displayMode is not NORMAL.
 */
package com.android.dazhihui.ui.delegate.screen.newbond;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.PercentSorter;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.QueryListAdapter;
import com.android.dazhihui.ui.delegate.model.screen.TradeQueryScreen;
import com.android.dazhihui.ui.delegate.screen.newbond.clickdeal.ClickQuoteActivity;
import com.android.dazhihui.ui.delegate.screen.newbond.consultdeal.ConsultDealTabActivity;
import com.android.dazhihui.ui.delegate.screen.newbond.pricedeal.PriceQuoteActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.blankj.utilcode.util.ToastUtils;

import java.util.Hashtable;

public class BondConsultFragment extends TradeQueryScreen {
    /**
     * True when the agree button was pressed; submitReply sends it as 1 in field 1026, and a
     * reject as 2.
     */
    private boolean accepted;
    /**
     * Sent as field 2580 in category 22184 list queries; canRefresh also depends on whether it is
     * empty.
     */
    private String contractNo;
    /**
     * Read from the "business_type" argument. 0 selects the sell labels and "0" in field 1026 of
     * list queries; any other value selects the buy labels and "1".
     */
    private int businessType;
    /**
     * Set from the selected account or from field 1021 of the 11102 reply, and sent as field 1021
     * by submitReply.
     */
    private String exchangeCode;
    /**
     * When non-empty, finishRequest sends it as field 1036 of the list query.
     */
    private String entrustNo;
    private PercentSorter.SortOrder displayMode = PercentSorter.SortOrder.NORMAL;
    /**
     * Both requests are kept so handleResponse can tell their replies apart by reference.
     */
    private TradeRequest queryRequest = null;
    private TradeRequest submitRequest;
    /**
     * Data of the row last chosen for a reply; read by showReplyConfirm, queryExchange and
     * submitReply.
     */
    private Hashtable<String, String> quoteParams;
    /**
     * Must be non-empty before submitReply will send anything.
     */
    private String shareholderAccount;

    @Override
    public void onVisible() {
    }

    /**
     * Returns false only when all three conditions hold: the app flag is 8661, the category is
     * 22184 and no contract number is set. For example, flag 8661, category 22184 and contractNo
     * "" give false; once setEntrustInfo stores a contract number, the result is true.
     */
    private boolean canRefresh() {
        return AppConfig.getFlag() != 8661 || this.category != 22184 || !TextUtils.isEmpty(this.contractNo);
    }

    /**
     * Builds the reply from quoteParams plus exchangeCode and shareholderAccount, so one of the
     * two confirm paths must have set those fields first. It returns silently when not logged in,
     * and shows a toast without sending when no account is set.
     */
    private void submitReply() {
        TradePacket request;
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        if (TextUtils.isEmpty(this.shareholderAccount)) {
            ToastUtils.showShort("未选择正确的股东帐号");
            return;
        }
        String quoteNo = Functions.nonNull(this.quoteParams.get("1800"));
        if (this.category != 22184) {
            request = null;
        } else {
            // In category 22184 the packet targets function 22170, and field 1026 carries the
            // accept or reject choice.
            request = BondUtils.buildRequest(String.valueOf(22170));
            request.putInt("1026", this.accepted ? 1 : 2);
        }
        request.putString("1800", quoteNo);
        request.putString("1021", this.exchangeCode);
        request.putString("1019", this.shareholderAccount);
        request.putString("2315", "0");
        CryptoPacket[] packets = {new CryptoPacket(request.toBytes())};
        // Storing the request before sending lets handleResponse recognise its reply; the listener
        // is registered before the send.
        this.submitRequest = new TradeRequest(packets);
        registRequestListener(this.submitRequest);
        sendRequest(this.submitRequest, true);
    }

    /**
     * Looks up the security from field 1036 of the row. When that field is missing or empty,
     * nothing is sent, so no reply and no submit follow. Otherwise handleResponse takes the
     * exchange from the reply and calls submitReply.
     */
    private void queryExchange() {
        if (this.quoteParams.get("1036") != null && !this.quoteParams.get("1036").equals("")) {
            TradePacket request = TradeUtils.createPacket("11102");
            request.putString("1003", "0");
            request.putString("1036", this.quoteParams.get("1036"));
            CryptoPacket[] packets = {new CryptoPacket(request.toBytes())};
            this.queryRequest = new TradeRequest(packets);
            registRequestListener(this.queryRequest);
            sendRequest(this.queryRequest, true);
        }
    }

    private void showReplyConfirm() {
        String code = Functions.nonNull(this.quoteParams.get("1036"));
        String name = Functions.nonNull(this.quoteParams.get("1037"));
        String quantity = Functions.nonNull(this.quoteParams.get("6036"));
        String price = Functions.nonNull(this.quoteParams.get("3123"));
        // Field 1026 of the row must hold an integer, because parseInt throws on a non-numeric
        // value. The flag goes through BondUtils.invertFlag before the dialog names it.
        int direction = BondUtils.invertFlag(Integer.parseInt(Functions.nonNull(this.quoteParams.get("1026"))));
        DialogModel model = DialogModel.create();
        if (!TextUtils.isEmpty(Functions.nonNull(this.quoteParams.get("1019")))) {
            model.add("股东帐号:", Functions.nonNull(this.quoteParams.get("1019")));
        }
        String[][] account = ConsultDealTabActivity.selectedAccount;
        if (account != null) {
            model.add("股东帐号:", String.format("%s %s", TradeUtils.getAccountTypeName(account[0][2]), ConsultDealTabActivity.selectedAccount[0][3]));
        }
        // Shows field 2447 as the quote message number when it is present, and falls back to field
        // 1042 otherwise.
        model.add("报价消息编号:", TextUtils.isEmpty(this.quoteParams.get("2447")) ? Functions.nonNull(this.quoteParams.get("1042")) : this.quoteParams.get("2447"));
        model.add("证券代码:", code);
        if (!TextUtils.isEmpty(name)) {
            model.add("证券名称:", name);
        }
        model.add("委托方向:", BondUtils.getDirectionName(direction));
        model.add("申报价格:", price);
        model.add("申报数量:", quantity);
        model.add("对方交易商:", Functions.nonNull(this.quoteParams.get("6747")));
        model.add("对方交易员:", Functions.nonNull(this.quoteParams.get("1389")));
        String counterpartyType = Functions.nonNull(this.quoteParams.get("6749"));
        model.add("对方主体类型:", BondUtils.getCounterpartyTypeName(counterpartyType));
        // The agreement-number row appears only when BondUtils.isBrokerCode accepts the
        // counterparty type from field 6749.
        if (BondUtils.isBrokerCode(counterpartyType)) {
            model.add("约定号:", Functions.nonNull(this.quoteParams.get("2580")));
        }
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("成交回复确认");
        confirmDialog.setListData(model.getTableList());
        SpannableStringBuilder spannableStringBuilder;
        // Both messages start with the same two-character prefix. In the reject text the span
        // covers the word for "reject"; in the accept text it covers the first two characters of
        // the direction name.
        if (this.accepted) {
            spannableStringBuilder = new SpannableStringBuilder(String.format("您将%s债券，是否交易？", BondUtils.getDirectionName(direction)));
            // Colours characters 2 to 4 of the message.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#1B0000")), 2, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            spannableStringBuilder = new SpannableStringBuilder("您将拒绝该笔报价，是否继续？");
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#002E00")), 2, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        confirmDialog.setContentSpan(spannableStringBuilder);
        confirmDialog.setConfirmButton(this.accepted ? "接受成交" : "拒绝成交", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // A selected account is used directly and then cleared, so it applies to one
                // submit only. Otherwise the exchange is looked up first through queryExchange.
                if (ConsultDealTabActivity.selectedAccount != null) {
                    BondConsultFragment.this.exchangeCode = ConsultDealTabActivity.selectedAccount[0][2];
                    BondConsultFragment.this.shareholderAccount = ConsultDealTabActivity.selectedAccount[0][3];
                    BondConsultFragment.this.submitReply();
                    ConsultDealTabActivity.clearSelectedAccount();
                    return;
                }
                BondConsultFragment.this.queryExchange();
            }
        });
        // Cancel has no listener, so accepted and quoteParams stay set but nothing is sent.
        confirmDialog.setCancelButton(getString(R.string.cancel), null);
        confirmDialog.showIn(getActivity());
    }

    @Override
    public void readArguments() {
        super.readArguments();
        // Without arguments, businessType keeps its current value, which starts at 0; when the key
        // is absent, it defaults to 0.
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.businessType = arguments.getInt("business_type", 0);
        }
    }

    public PercentSorter.SortOrder getDisplayMode() {
        return this.displayMode;
    }

    /**
     * Completes the list query packet passed in by the base screen and returns that same packet.
     */
    @Override
    public TradePacket finishRequest(TradePacket tradePacket) {
        tradePacket.putString("1026", this.businessType == 0 ? "0" : "1");
        tradePacket.putString("1021", "");
        BondUtils.addDealParams(tradePacket);
        // A set entrust number becomes field 1036, and fields 1206 and 1277 are sent empty.
        if (!TextUtils.isEmpty(this.entrustNo)) {
            tradePacket.putString("1036", this.entrustNo);
            tradePacket.putString("1206", "");
            tradePacket.putString("1277", "");
        }
        // Category 22184 always clears fields 1206 and 1277, and adds field 2580 only when a
        // contract number is set.
        if (this.category == 22184) {
            if (!TextUtils.isEmpty(this.contractNo)) {
                tradePacket.putString("2580", this.contractNo);
            }
            tradePacket.putString("1206", "");
            tradePacket.putString("1277", "");
        }
        return tradePacket;
    }

    @Override
    public void handleResponse(NetRequest netRequest, NetResponse netResponse) {
        super.handleResponse(netRequest, netResponse);
        CryptoPacket cryptoPacket = ((TradeResponse2) netResponse).getTradePack();
        // Only a response that passes checkConnected is parsed. Replies matching neither stored
        // request, such as list queries, are left to the base class.
        if (CryptoPacket.checkConnected(cryptoPacket, getContext())) {
            TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
            if (netRequest == this.submitRequest) {
                if (packet.isSuccess()) {
                    // On success the message carries the entrust number from row 0, field 1042,
                    // and the list is reloaded.
                    showMessage("  委托请求提交成功，委托号为：" + packet.getString(0, "1042"));
                    refreshData();
                    return;
                }
                showMessage(packet.getErrorMessage());
            } else if (netRequest == this.queryRequest) {
                // The lookup must return at least one row whose field 1036 is non-empty; otherwise
                // a toast is shown and no reply is sent.
                if (packet.getRowCount() == 0) {
                    ToastUtils.showShort("查询不到证券数据");
                } else if (packet.getString(0, "1036").equals("")) {
                    ToastUtils.showShort("查询不到证券数据");
                } else {
                    this.exchangeCode = packet.getString(0, "1021");
                    // The account is chosen by market. If getAccountByMarket gives an empty value,
                    // submitReply stops with its account toast.
                    this.shareholderAccount = TradeUtils.getAccountByMarket(this.exchangeCode);
                    submitReply();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view mode is reset to ORIGINAL on every resume, before the refresh check.
        this.viewMode = ViewMode.ORIGINAL;
        onScreenSelected(this.viewMode);
        if (canRefresh()) {
            refreshData();
        }
    }

    @Override
    public void show() {
        super.show();
        // Acts only once the table layout exists. Here the refresh comes before the view mode
        // reset, which is the reverse of onResume.
        if (this.tableLayout != null) {
            if (canRefresh()) {
                refreshData();
            }
            this.viewMode = ViewMode.ORIGINAL;
            onScreenSelected(this.viewMode);
        }
    }

    @Override
    public TradeQueryScreen.QueryConfig createConfig(TradeQueryScreen.QueryConfig queryConfig) {
        queryConfig.rangeType = 3;
        return queryConfig;
    }

    @Override
    public void onAdapterReady(QueryListAdapter queryListAdapter) {
        super.onAdapterReady(queryListAdapter);
        // Category 22184 uses query type 16 with layout view_type14 and per-row agree and reject
        // buttons. The early return keeps the single-button setup below from applying to it.
        if (this.category == 22184) {
            queryListAdapter.setQueryType(16);
            queryListAdapter.setDisplayType(R.layout.view_type14);
            queryListAdapter.setOnChildClickListener(new QueryListAdapter.ChildClickListener() {
                @Override
                public void onChildClick(View view, DataRow dataRow, String[] fields, String[] values) {
                    if (view.getId() == R.id.tv_agree) {
                        BondConsultFragment.this.prepareConfirm(dataRow.getData(), fields, values, true);
                    } else if (view.getId() == R.id.tv_reject) {
                        BondConsultFragment.this.prepareConfirm(dataRow.getData(), fields, values, false);
                    }
                }
            });
            return;
        }
        queryListAdapter.setQueryType(15);
        // A category other than 22186, 22188 or 22190 keeps the adapter's default button text.
        if (this.category == 22186) {
            queryListAdapter.setButtonText(this.businessType == 0 ? "卖出回复" : "买入回复");
        } else if (this.category == 22188) {
            queryListAdapter.setButtonText(this.businessType == 0 ? "卖出报价" : "买入报价");
        } else if (this.category == 22190) {
            queryListAdapter.setButtonText(this.businessType == 0 ? "卖出回复" : "买入回复");
        }
        // Row taps in every category except 22184 go to openQuoteActivity, which does nothing for
        // categories it does not list.
        queryListAdapter.setOnItemClickListener(new QueryListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(DataRow dataRow, String[] fields, String[] values) {
                BondConsultFragment.this.openQuoteActivity(dataRow.getData());
            }
        });
    }

    private void openQuoteActivity(Hashtable<String, String> hashtable) {
        if (this.category == 22186) {
            ClickQuoteActivity.startBuy(getActivity(), hashtable, this.businessType == 0 ? "卖出回复" : "买入回复");
        } else if (this.category == 22188) {
            // Category 22188 uses one fixed title whatever the business type.
            ClickQuoteActivity.startSell(getActivity(), hashtable, "询价成交报价");
        } else if (this.category == 22190) {
            PriceQuoteActivity.start(getActivity(), hashtable, this.businessType == 0 ? "卖出回复" : "买入回复");
        }
    }

    private void prepareConfirm(Hashtable<String, String> quoteParams, String[] fields, String[] values, boolean accepted) {
        // These values are read later by the dialog and by submitReply, so they must be set before
        // showReplyConfirm.
        this.accepted = accepted;
        this.quoteParams = quoteParams;
        showReplyConfirm();
    }

    public void setEntrustInfo(String entrustNo, String contractNo, boolean refresh) {
        // The pair is stored only when the entrust number is empty or exactly six characters long,
        // or when a contract number is given. For example, "12345" with an empty contract number
        // is ignored and triggers no refresh, while "123456" is stored.
        if (entrustNo.length() == 0 || entrustNo.length() == 6 || !TextUtils.isEmpty(contractNo)) {
            this.entrustNo = entrustNo;
            this.contractNo = contractNo;
            if (refresh) {
                refreshData();
            }
        }
    }

    public void setDisplayMode(PercentSorter.SortOrder sortOrder, boolean refresh) {
        // Setting the same mode again changes nothing and does not refresh.
        if (this.displayMode != sortOrder) {
            this.displayMode = sortOrder;
            if (refresh) {
                refreshData();
            }
        }
    }

    @Override
    public TradePacket filterResponse(TradePacket tradePacket) {
        PercentSorter.SortOrder sortOrder = this.displayMode;
        // NORMAL keeps the server's row order; any other mode reorders the same packet in place by
        // field 3123.
        if (sortOrder == PercentSorter.SortOrder.NORMAL) {
            return tradePacket;
        }
        PercentSorter.sort(tradePacket, "3123", sortOrder);
        return tradePacket;
    }
}
