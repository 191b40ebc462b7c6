/*
 * Queries stock-option trade records from the trade server one page at a time and shows them in a
 * table. requestQuery builds a packet whose fields depend on requestType, adds the paging values
 * startPos and pageSize, and sends it. handleResponse tells replies apart by comparing the request
 * with the stored queryRequest or confirmRequest. Query replies become table rows, one column per
 * entry in titles and ids, placed at startPos. A successful confirm reply shows a dialog, and
 * closing that dialog either way clears the table and queries again from the start. Two date
 * pickers store the chosen dates and write them into the two date fields.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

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
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.ArrayList;
import java.util.List;

public class StockOptionsQuiry extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private EditText date1;
    private EditText date2;
    private int endDay;
    private int endMonth;
    private int endYear;
    private DzhHeader header;
    private String lastRequestKey;
    private int pageCount;
    private int pageSize = 20;
    protected int serverPosition = -1;
    private int startDay;
    private int startMonth;
    private int startPos = 0;
    private int startYear;
    private int requestType;
    private TableLayoutGroup tableLayout;
    private String[] titles;
    private String[] ids;
    private String stockCode;
    private String contractCode;
    private String secondaryKey;
    private String title;
    private int queryType = 1;
    private TradeRequest queryRequest;
    private TradeRequest confirmRequest;
    /**
     * Stores the picked start date. The picker's month is zero-based, which is why
     * updateStartDateText adds one before formatting.
     */
    private DatePickerDialog.OnDateSetListener startDateLister = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            StockOptionsQuiry.this.startYear = year;
            StockOptionsQuiry.this.startMonth = month;
            StockOptionsQuiry.this.startDay = day;
            StockOptionsQuiry.this.updateStartDateText();
        }
    };
    private DatePickerDialog.OnDateSetListener endDateLister = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            StockOptionsQuiry.this.endYear = year;
            StockOptionsQuiry.this.endMonth = month;
            StockOptionsQuiry.this.endDay = day;
            StockOptionsQuiry.this.updateEndDateText();
        }
    };

    /**
     * Returns false for every touch, so the activity reports touches as not consumed.
     */
    public boolean onTouchEvent(MotionEvent arg0) {
        return false;
    }

    /**
     * The text is the year followed by the padded month plus one and the padded day; for example,
     * month index 2 and day 7 append "0307" after the year.
     */
    private void updateStartDateText() {
        this.date1.setText(formatTwoDigits(this.startYear) + formatTwoDigits(this.startMonth + 1) + formatTwoDigits(this.startDay));
    }

    private void updateEndDateText() {
        this.date2.setText(formatTwoDigits(this.endYear) + formatTwoDigits(this.endMonth + 1) + formatTwoDigits(this.endDay));
    }

    /**
     * Pads only values below 10, so 7 gives "07" and 12 stays "12".
     */
    private static String formatTwoDigits(int value) {
        if (value < 10) {
            return "0" + String.valueOf(value);
        }
        return String.valueOf(value);
    }

    /**
     * A header child tagged 0 closes the screen; every tag returns false.
     */
    public boolean OnChildClick(View v) {
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    protected void changeLookFace(LookFace type) {
        super.changeLookFace(type);
        this.header.refreshLookFace();
    }

    /**
     * Dialog id 0 opens the start picker and id 1 the end picker, each seeded with its stored
     * fields; any other id gets no dialog.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                DatePickerDialog startPickerDialog = new DatePickerDialog(this, 3, this.startDateLister, this.startYear, this.startMonth, this.startDay);
                startPickerDialog.setTitle("请选择开始日期");
                return startPickerDialog;
            case 1:
                DatePickerDialog endPickerDialog = new DatePickerDialog(this, 3, this.endDateLister, this.endYear, this.endMonth, this.endDay);
                endPickerDialog.setTitle("请选择结束日期");
                return endPickerDialog;
            default:
                return null;
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The header uses style 40, shows the title field and sends its clicks to this activity.
     */
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = this.title;
        config.listener = this;
    }

    /**
     * Keeps the header handed over by DzhHeader, because changeLookFace refreshes it through this
     * field.
     */
    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        int i;
        CryptoPacket tradePack = ((TradeResponse2) response).getTradePack();
        // With no trade packet, only a pending confirm reply prompts the user to check today's
        // orders; a failed query is dropped without a message.
        if (tradePack == null) {
            if (request == this.confirmRequest) {
                promptTrade("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
            }
        } else if (request == this.queryRequest) {
            TradePacket resp = TradePacket.parse(tradePack.getPayload());
            if (resp.isSuccess()) {
                i = resp.getRowCount();
                // Stores the position the server reports in field "1289" of the reply.
                this.serverPosition = resp.getInt("1289");
                if (this.serverPosition == -1) {
                    int pageSize = this.pageSize;
                }
                // The no-record background appears only when this page is empty and the table
                // holds no earlier rows. An empty later page keeps the existing rows and adds
                // nothing.
                if (i == 0 && this.tableLayout.getDataModel().size() == 0) {
                    this.tableLayout.setBackgroundResource(R.drawable.norecord);
                    return;
                }
                this.tableLayout.setBackgroundColor(getResources().getColor(R.color.white));
                List<TableLayoutGroup.TableRow2> rowList = new ArrayList();
                if (i > 0) {
                    for (int m = 0; m < i; m++) {
                        TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                        String[] data = new String[this.titles.length];
                        int[] colors = new int[this.titles.length];
                        // Row m fills column j from field ids[j], so ids must be at least as long
                        // as titles. A read failure puts "-" in that cell, and every value then
                        // goes through TradeUtils.formatValue.
                        for (int j = 0; j < this.titles.length; j++) {
                            try {
                                data[j] = resp.getString(m, this.ids[j]).trim();
                            } catch (Exception e4) {
                                data[j] = "-";
                            }
                            data[j] = TradeUtils.formatValue(this.ids[j], data[j]);
                            colors[j] = getResources().getColor(R.color.list_header_text_color);
                        }
                        row.data = data;
                        row.colors = colors;
                        rowList.add(row);
                    }
                    // Both the saved data and the table refresh use startPos, so the page lands at
                    // the offset that was requested.
                    saveRowData(resp, this.startPos);
                    this.tableLayout.refreshData(rowList, this.startPos);
                }
            } else {
                // A failed query shows the server message in a toast centred on screen (gravity
                // 17).
                Toast toast = Toast.makeText(this, resp.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(17, 0, 0);
                toast.show();
            }
        } else if (request == this.confirmRequest) {
            TradePacket resp = TradePacket.parse(tradePack.getPayload());
            if (resp.isSuccess()) {
                ConfirmDialog dialog = new ConfirmDialog();
                // The dialog text comes from field "1208" of the first row of the reply.
                dialog.setContentText(resp.getString(0, "1208"));
                // Confirming resets startPos and pageCount to zero and clears the table before
                // querying again, so the reload starts from the first page rather than appending.
                dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                    public void onListener() {
                        StockOptionsQuiry.this.tableLayout.clearData();
                        StockOptionsQuiry.this.startPos = 0;
                        StockOptionsQuiry.this.pageCount = 0;
                        StockOptionsQuiry.this.tableLayout.resetScroll();
                        StockOptionsQuiry.this.tableLayout.postInvalidate();
                        StockOptionsQuiry.this.requestQuery();
                        StockOptionsQuiry.this.lastRequestKey = null;
                    }
                });
                // Cancelling runs the same reset and reload, so the list is refreshed however the
                // dialog is closed.
                dialog.onCancel(new DialogInterface() {
                    public void dismiss() {
                    }

                    public void cancel() {
                        StockOptionsQuiry.this.tableLayout.clearData();
                        StockOptionsQuiry.this.startPos = 0;
                        StockOptionsQuiry.this.pageCount = 0;
                        StockOptionsQuiry.this.tableLayout.resetScroll();
                        StockOptionsQuiry.this.tableLayout.postInvalidate();
                        StockOptionsQuiry.this.requestQuery();
                        StockOptionsQuiry.this.lastRequestKey = null;
                    }
                });
                dialog.showIn(this);
            } else {
               promptTrade(resp.getMessage());
            }
        }
    }

    /**
     * Every supported type sends startPos in "1206" and pageSize in "1277". Type 12568 also sends
     * secondaryKey (empty when null) and queryType, and types 12588 and 12590 send stockCode and
     * contractCode. Each type that shares the 12574 branch sends the same empty filter fields.
     */
    private void requestQuery() {
        TradePacket packet;
        switch (this.requestType) {
            case 12568:
                packet = TradeUtils.createPacket(String.valueOf(this.requestType));
                packet.setString("2285", "");
                packet.setString("2287", this.secondaryKey != null ? this.secondaryKey : "");
                packet.setInt("2288", this.queryType);
                packet.setInt("1206", this.startPos);
                packet.setInt("1277", this.pageSize);
                break;
            case 12572:
                packet = TradeUtils.createPacket(String.valueOf(this.requestType));
                packet.setString("1214", "0");
                packet.setString("2285", "");
                packet.setString("2287", "");
                packet.setString("1026", "");
                packet.setString("1042", "");
                packet.setInt("1206", this.startPos);
                packet.setInt("1277", this.pageSize);
                break;
            case 12574:
            case 12576:
                packet = TradeUtils.createPacket(String.valueOf(this.requestType));
                packet.setString("2285", "");
                packet.setString("2287", "");
                packet.setString("1026", "");
                packet.setString("1042", "");
                packet.setInt("1206", this.startPos);
                packet.setInt("1277", this.pageSize);
                break;
            case 12588:
            case 12590:
                packet = TradeUtils.createPacket(String.valueOf(this.requestType));
                packet.setString("1022", this.stockCode);
                packet.setString("1023", this.contractCode);
                packet.setInt("1206", this.startPos);
                packet.setInt("1277", this.pageSize);
                break;
            default:
                packet = null;
                break;
        }
        // The single packet is wrapped, stored in queryRequest and then sent. A newer query
        // replaces that reference, so a reply to an older query matches neither branch of
        // handleResponse.
        CryptoPacket[] cryptoPacketArr = new CryptoPacket[1];
        cryptoPacketArr[0] = new CryptoPacket(packet.getData());
        this.queryRequest = new TradeRequest(cryptoPacketArr);
        registRequestListener(this.queryRequest);
        sendRequest(this.queryRequest, true);
    }
}
