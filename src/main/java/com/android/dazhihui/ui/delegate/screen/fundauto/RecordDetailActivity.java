/*
 * Shows the details of one fund auto-investment record, built from two parcelables passed in the
 * intent. init binds the views and then reads the extras, so the fund and record fields are set
 * before any view is filled. handleStatus picks a branch from the record: on success it works out
 * a due date and sends one trade query, and on failure it fills the failure views straight from
 * the record. handleResponse then fills the confirmation rows, but only for the reply to the
 * stored request.
 */
package com.android.dazhihui.ui.delegate.screen.fundauto;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RecordDetailActivity extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener {

    private DzhHeader header;
    private TextView fundNameView; // 基金名称
    private TextView fundCodeView; // 基金代码
    private TextView investmentValueView; // 定期定额投资数值
    private TextView stateView; // 提示语
    private View errorDivider;
    private TextView failContentView; // 失败原因详情
    private LinearLayout failLayout;
    private LinearLayout confirmMoneyLayout;
    private TextView confirmMoneyView; // 确认金额
    private LinearLayout confirmShareLayout;
    private TextView confirmShareView; // 确认份额
    private LinearLayout confirmNetLayout;
    private TextView confirmNetValView; // 确认净值
    private LinearLayout feeLayout;
    private TextView feeView; // 确认费用
    private TextView buyTimeView; // 扣款日期
    private LinearLayout confirmTimeLayout;
    private TextView confirmTimeView; // 确认日期

    /**
     * Record read from the "data" extra; its amount value decides success or failure, and on
     * failure its code, name and end time fill the date and reason views.
     */
    private FundAutoRecordModel recordModel;
    /**
     * Kept so handleResponse can ignore replies to any other request.
     */
    private TradeRequest request;
    /**
     * Fund read from the "content" extra; it supplies the displayed name, code and investment
     * value, plus the start date used in the query.
     */
    private FundAutoModel fundModel;
    /**
     * Sent as a query field; it stays empty unless the start date parses, and then holds the start
     * date plus one month as yyyyMMdd.
     */
    private String dueDate = ""; // 到期日

    private void bindViews() {
        this.header = (DzhHeader) findViewById(R.id.dzh_header);
        this.fundNameView = (TextView) findViewById(R.id.tv_fundName);
        this.fundCodeView = (TextView) findViewById(R.id.tv_fundCode);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.ll_content); // 内容
        TextView investmentLabel = (TextView) findViewById(R.id.tv_investment); // 定期定额投资
        this.investmentValueView = (TextView) findViewById(R.id.tv_investment_value);
        this.stateView = (TextView) findViewById(R.id.tv_state);
        this.errorDivider = findViewById(R.id.error_divider);
        TextView failLabel = (TextView) findViewById(R.id.tv_fail); // 失败原因
        this.failContentView = (TextView) findViewById(R.id.tv_fail_content);
        this.failLayout = (LinearLayout) findViewById(R.id.ll_fail);
        this.confirmMoneyLayout = (LinearLayout) findViewById(R.id.ll_confirmMoney);
        this.confirmMoneyView = (TextView) findViewById(R.id.tv_confirmMoney);
        this.confirmShareLayout = (LinearLayout) findViewById(R.id.ll_confirmShare);
        this.confirmShareView = (TextView) findViewById(R.id.tv_confirmShare);
        this.confirmNetLayout = (LinearLayout) findViewById(R.id.ll_confirmNet);
        this.confirmNetValView = (TextView) findViewById(R.id.tv_confirmNetVal);
        this.feeLayout = (LinearLayout) findViewById(R.id.ll_fee);
        this.feeView = (TextView) findViewById(R.id.tv_confirmFee);
        LinearLayout buyTimeLayout = (LinearLayout) findViewById(R.id.ll_buyTime);
        this.buyTimeView = (TextView) findViewById(R.id.tv_buyTime);
        this.confirmTimeLayout = (LinearLayout) findViewById(R.id.ll_confirmTime);
        this.confirmTimeView = (TextView) findViewById(R.id.tv_confirmTime);
    }

    private void setupHeader() {
        this.header.setup(this, this);
    }

    /**
     * Builds a one-packet query from the record status, the fund's company code, fund code, start
     * date and dueDate, with three fields left empty. The listener is registered before sending so
     * the reply reaches handleResponse.
     */
    private void requestDetail() {
        TradePacket packet = TradeUtils.createPacket("22162");
        packet.put("1042", this.recordModel.getStatus());
        packet.put("1115", this.fundModel.getCompanyCode());
        packet.put("1090", this.fundModel.getFundCode());
        packet.put("1022", this.fundModel.getStartDate());
        packet.put("1023", this.dueDate);
        packet.put("1206", "");
        packet.put("1277", "");
        packet.put("1972", "");
        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(packet.getData());
        this.request = new TradeRequest(packets);
        registRequestListener(this.request);
        sendRequest(this.request, true);
    }

    /**
     * Turns an 8-plus character yyyyMMdd date into dashed form followed by a space and the time;
     * for example "12345678" and "X" give "1234-56-78 X". A shorter date is joined to the time
     * unchanged, and a null date throws.
     */
    private String formatDateTime(String dateStr, String timeStr) {
        if (dateStr.length() < 8) {
            return dateStr + timeStr;
        }
        String s = dateStr.substring(0, 4) + "-" + dateStr.substring(4, 6) + "-" + dateStr.substring(6, 8) + " ";
        return s + timeStr;
    }

    /**
     * The detail query is sent only in the success branch, so the confirmation rows are filled
     * only there.
     */
    private void handleStatus(String amount) {
        if ("已成".equals(amount)) {
            this.failLayout.setVisibility(View.GONE);
            this.stateView.setText("定投成功");
            try {
                Calendar calendar = Calendar.getInstance();
                // Parses the fund start date as yyyyMMdd, with the month made zero-based, and adds
                // one month; Calendar clamps the day, so a start on the 31st followed by a 30-day
                // month yields that month's 30th.
                calendar.set(Functions.toInt(fundModel.getStartDate().substring(0, 4)), Functions.toInt(fundModel.getStartDate().substring(4, 6)) - 1,
                        Functions.toInt(fundModel.getStartDate().substring(6, 8)));
                calendar.add(Calendar.MONTH, 1);
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                this.dueDate = format.format(calendar.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestDetail();
        } else {
            // Failure branch: it shows the divider and reason, hides every confirmation row
            // because no detail query is sent, and formats the record's code and name as the buy
            // date and time.
            this.errorDivider.setVisibility(View.VISIBLE);
            this.failLayout.setVisibility(View.VISIBLE);
            this.confirmMoneyLayout.setVisibility(View.GONE);
            this.confirmShareLayout.setVisibility(View.GONE);
            this.confirmNetLayout.setVisibility(View.GONE);
            this.feeLayout.setVisibility(View.GONE);
            this.confirmTimeLayout.setVisibility(View.GONE);
            this.stateView.setText("定投失败");
            this.buyTimeView.setText(formatDateTime(this.recordModel.getCode(), this.recordModel.getName()));
            this.failContentView.setText(this.recordModel.getEndTime());
            this.stateView.setTextColor(getResources().getColor(R.color.fund_auto_add_fail_color));
        }
    }

    /**
     * Assumes both parcelables are present whenever extras exist; with no extras, nothing is
     * filled and no query is sent. Must run after bindViews because it writes to the bound views.
     */
    private void readIntentExtras() {
        // 获取参数
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fundModel = extras.getParcelable("content");
            this.fundNameView.setText(fundModel.getFundName());
            this.fundCodeView.setText(fundModel.getFundCode());
            this.investmentValueView.setText(fundModel.getInvestmentValue());
            recordModel = extras.getParcelable("data");
            handleStatus(recordModel.getAmount());
        }
    }

    @Override
    public boolean OnChildClick(View view) {
        // The tag is unboxed as an Integer, so a child view without a tag would throw here; only
        // the back tag finishes the screen.
        if ((Integer) view.getTag() == DzhHeader.TAG_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace mLookFace) {
        super.changeLookFace(mLookFace);
        // Refreshes the header so it follows the new look.
        this.header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = "记录详情";
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        // The header instance handed back here replaces the one found in bindViews.
        this.header = header;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // The response is assumed to be a TradeResponse2; the checkConnected test gates all
        // parsing.
        CryptoPacket packet = ((TradeResponse2) response).getTradePack();
        if (CryptoPacket.checkConnected(packet, this)) {
            TradePacket packet1 = TradePacket.parse(packet.getPayload());
            // Replies to other requests are skipped, although the base class still handled them
            // above.
            if (request == this.request) {
                if (packet1.isOk()) {
                    // Only the first row is read; with zero rows the confirmation views keep their
                    // layout defaults.
                    if (packet1.getRowCount() > 0) {
                        this.confirmMoneyView.setText(Functions.toDisplayString(packet1.getString(0, "1049")) + "元");
                        this.confirmShareView.setText(Functions.toDisplayString(packet1.getString(0, "1047")));
                        if (!TextUtils.isEmpty(packet1.getString(0, "1094"))) {
                            // Net value is shown only when non-empty, with trailing zeros
                            // stripped, so "1.2300" shows as "1.23" and "1.0000" shows as "1".
                            BigDecimal netValueDecimal = new BigDecimal(Functions.toDisplayString(packet1.getString(0, "1094")));
                            String net = netValueDecimal.stripTrailingZeros().toPlainString();
                            this.confirmNetValView.setText(net);
                        }

                        this.feeView.setText(Functions.toDisplayString(packet1.getString(0, "1137")) + "元");
                        // Overwrites the buy time set earlier with the server's date and time
                        // fields.
                        this.buyTimeView.setText(formatDateTime(Functions.toDisplayString(packet1.getString(0, "1038")), Functions.toDisplayString(packet1.getString(0, "1039"))));
                        this.confirmTimeView.setText(formatDateTime(Functions.toDisplayString(packet1.getString(0, "1045")), Functions.toDisplayString(packet1.getString(0, "1046"))));
                    }
                } else {
                    promptTrade(packet1.getMessage());
                }
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
    }

    @Override
    protected void init(Bundle icicle) {
        // The layout must be set before bindViews, and readIntentExtras needs the bound views, so
        // this order matters.
        super.init(icicle);
        setContentView(R.layout.record_detail_activity);
        bindViews();
        readIntentExtras();
        setupHeader();
    }
}
