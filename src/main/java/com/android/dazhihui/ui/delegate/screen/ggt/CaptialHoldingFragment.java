/*
 * Shows a capital summary for one of two markets, chosen by marketType (0 or 1), with RMB, USD and
 * HKD tabs above a holdings table run by the base class. requestData, refresh and each tab tap
 * call bindContainers, which sends the asset query. Its reply fills the two-column label/value
 * table built by buildRateTable and then calls loadColumnSet, which requests the holdings page
 * only the first time. When the base class hands a row to fillRow, a dialog lists the row's
 * values, and its sell button opens GgtEntrust for that row. Timeouts and network errors prompt
 * only while this fragment's activity is in front.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import com.android.dazhihui.trade.config.StockRequestFields;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.R;

@SuppressLint({"ValidFragment"})
public class CaptialHoldingFragment extends TradeTableBaseFragment {
    Button sellButton;
    ImageView dollarIndicator;
    Button hkButton;
    ImageView hkIndicator;
    // Label cells for the capital table, one per field in rowFields, created in buildRateTable.
    TextView[] labelViews;
    // Value cells parallel to labelViews; handleResponse writes field i of the reply into
    // valueViews[i].
    TextView[] valueViews;
    Button rmbButton;
    ImageView rmbIndicator;
    private LinearLayout leftTitle;
    private String[] infoLabels;
    private String[] infoValues;
    private String[] rowLabels;
    // Field codes whose values fill valueViews. They come from the second list returned by
    // StockRequestFields.lookupCodeLists.
    private String[] rowFields;
    private TableLayout autoTable;
    private QueryTable holdingInfo;
    // Row index from the latest fillRow call; adjustNameColumn reads the sell target from this
    // row.
    private int holdingIndex;
    // Latest asset query; handleResponse ignores replies to any earlier one.
    private TradeRequest assetRequest;
    // Either 0 or 1. It picks the field lists, the asset request code and the 1026 value set in
    // wrapRequest.
    private int marketType;
    int selectedColor;
    int normalColor;
    protected boolean pageSlidingTab = true;
    protected int holdingCount = 0;
    protected int selectedIndex = 0;
    protected int rowIndex = 0;
    // Currency tab index 0, 1 or 2, sent in field 1028 of the asset query. Only selectCurrency
    // changes it.
    int refreshCount = 0;
    private boolean pendingRefresh = false;
    // Every asset reply sets this flag, and loadColumnSet clears it.
    private boolean needsRefresh = false;
    // Goes from 0 to 1 the first time loadColumnSet runs setupTable and is never reset here, so
    // the holdings page is requested once per fragment.
    private int refreshState = 0;

    public CaptialHoldingFragment() {
        this.assetRequest = null;
    }

    // The first argument goes to the base class; the second sets the marketType used by this
    // fragment.
    public CaptialHoldingFragment(int marketType, int i) {
        super(marketType);
        this.assetRequest = null;
        this.marketType = i;
    }

    private void bindButtons() {
        rmbButton.setOnClickListener(new RmbTabListener(this));
        sellButton.setOnClickListener(new DollarTabListener(this));
        hkButton.setOnClickListener(new HkTabListener(this));
    }

    // Field lists come from "12667" for marketType 0 and from "12995" for 1; index 0 holds the
    // labels and index 1 the field codes. Each field gets a label cell and a value cell with black
    // 14sp text, left-aligned (gravity 3 is Gravity.LEFT).
    private void buildRateTable() {
        int i = 0;
        String[][] labelFields = null;
        if (marketType == 0) {
            labelFields = StockRequestFields.lookupCodeLists("12667");
        } else if (marketType == 1) {
            labelFields = StockRequestFields.lookupCodeLists("12995");
        }
        rowLabels = labelFields[0];
        rowFields = labelFields[1];
        int length = rowFields.length;
        valueViews = new TextView[length];
        labelViews = new TextView[length];
        int idx = 0;
        while (idx < length) {
            // The first view built in each pass goes to labelViews and the second to valueViews,
            // and both get the same style.
            TextView valueView = new TextView(getActivity());
            valueView.setTextColor(-16777216);
            valueView.setTextSize(14.0f);
            valueView.setGravity(3);
            valueView.setPadding(10, 5, 10, 5);
            labelViews[idx] = valueView;
            valueView = new TextView(getActivity());
            valueView.setTextColor(-16777216);
            valueView.setTextSize(14.0f);
            valueView.setGravity(3);
            valueView.setPadding(10, 5, 10, 5);
            valueViews[idx] = valueView;
            idx++;
        }
        int columnCount = 2;
        // Each row holds two label/value pairs, rounded up. For example, 5 fields make 3 rows, and
        // the last row holds one pair.
        int rows = length % columnCount == 0 ? length / columnCount : (length / columnCount) + 1;
        TableRow[] rowViews = new TableRow[rows];
        for (int r = 0; r < rows; r++) {
            rowViews[r] = new TableRow(getActivity());
            // Index r*2+c walks the fields in order, so row 1 holds fields 2 and 3.
            for (int c = 0; c < columnCount && (r * columnCount) + c < length; c++) {
                if ((r * columnCount) + c < length) {
                    TextView labelView = labelViews[(r * columnCount) + c];
                    TextView fieldView = valueViews[(r * columnCount) + c];
                    if (labelView != null) {
                        rowViews[r].addView(labelView);
                        labelView.setText(rowLabels[(r * columnCount) + c]);
                    }
                    if (fieldView != null) {
                        rowViews[r].addView(fieldView);
                        // Values show "--" until an asset reply arrives.
                        fieldView.setText("--");
                    }
                }
            }
        }
        while (i < rows) {
            autoTable.addView(rowViews[i]);
            i++;
        }
    }

    // Pairs each entry of the row's data with the label at the same index, so infoLabels must be
    // at least as long as the data. Null values print as "-", and confirming the dialog runs
    // SellConfirmListener.
    private void showInfoDialog() {
        String[] displayValues = holdingInfo.data;
        StringBuffer message = new StringBuffer();
        for (int i = 0; i < displayValues.length; i++) {
            String displayValue = displayValues[i];
            if (displayValue == null) {
                displayValue = "-";
            }
            message.append("\n").append(infoLabels[i]).append(": ").append(displayValue);
        }
        promptTrade("提示信息", message.toString(), "卖出", "取消", new SellConfirmListener(this), null, null);
    }

    @Override
    public void refresh() {
        bindContainers();
    }

    // The asset query goes first; its reply loads the holdings page once.
    @Override
    public void requestData() {
        bindContainers();
    }

    @Override
    public TradePacket wrapRequest(TradePacket request) {
        // Added to every request the base class builds. 1026 is 4 for marketType 1 and 1
        // otherwise, and 2315 is set to "3", as in the asset query.
        request.putInt("1026", marketType == 1 ? 4 : 1).put("2315", "3");
        return request;
    }

    @Override
    public void initViews() {
        RelativeLayout container = (RelativeLayout) inflater.inflate(R.layout.trade_ggtstock_fragment, null);
        setTopView(container);
        initCurrencyViews(container);
        bindButtons();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.capitalbletable_menu, menu);
    }

    public void initCurrencyViews(RelativeLayout container) {
        rmbButton = (Button) container.findViewById(R.id.funkstock_rmb_button);
        rmbIndicator = (ImageView) container.findViewById(R.id.funkstock_rmb_indicator);
        sellButton = (Button) container.findViewById(R.id.funkstock_doller_button);
        dollarIndicator = (ImageView) container.findViewById(R.id.funkstock_doller_indicator);
        hkButton = (Button) container.findViewById(R.id.funkstock_hk_button);
        hkIndicator = (ImageView) container.findViewById(R.id.funkstock_hk_indicator);
        leftTitle = (LinearLayout) container.findViewById(R.id.funkstock_left_title);
        // 8 is View.GONE, so the left title takes no space.
        leftTitle.setVisibility(8);
        Resources resources = getResources();
        selectedColor = resources.getColor(R.color.sub_title_text_selected_color);
        normalColor = resources.getColor(R.color.sub_title_text_color);
        // The RMB tab starts selected, which matches refreshCount's initial 0. A background of -1
        // paints the other indicators white.
        rmbButton.setTextColor(selectedColor);
        sellButton.setTextColor(normalColor);
        hkButton.setTextColor(normalColor);
        rmbIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
        dollarIndicator.setBackgroundColor(-1);
        hkIndicator.setBackgroundColor(-1);
        autoTable = (TableLayout) container.findViewById(R.id.auto_table);
        buildRateTable();
    }

    // Keeps the row data for the dialog and for adjustNameColumn, then shows the dialog straight
    // away.
    @Override
    public void fillRow(QueryTable queryTable, int index, String[] names, String[] codes) {
        holdingInfo = queryTable;
        holdingIndex = index;
        infoLabels = names;
        infoValues = codes;
        showHoldingInfo();
    }

    public void bindContainers() {
        if (TradeUtils.isLoggedIn()) {
            // Uses request 12994 for marketType 1 and 12666 otherwise. Nothing is sent when the
            // user is not logged in, so the value cells keep their last text.
            TradePacket request = TradeUtils.createPacket(marketType == 1 ? "12994" : "12666").put("1028", "" + refreshCount).put("2315", "3");
            CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(request.build())};
            assetRequest = new TradeRequest(packets);
            registRequestListener(assetRequest);
            sendRequest(assetRequest, true);
        }
    }

    public void setupTable() {
        if (TradeUtils.isLoggedIn()) {
            requestPage(true);
        }
    }

    public void loadColumnSet() {
        // Only the first asset reply reaches setupTable. Later replies set needsRefresh again, but
        // refreshState is already 1, so switching currency refreshes only the capital table.
        if (refreshState == 0 && needsRefresh) {
            setupTable();
            needsRefresh = false;
            refreshState++;
        }
    }

    // Opens GgtEntrust for the row stored by fillRow. It passes the row's code (1036), its account
    // (1019), and sh_sz_type 1 when field 1021 equals "21", otherwise 0.
    public void adjustNameColumn() {
        int selection = holdingIndex;
        Bundle bdnt = new Bundle();
        bdnt.putInt("screenId", 16387);
        bdnt.putInt("type", 1);
        bdnt.putString("codes", (String) getRowData(holdingIndex).get("1036"));
        bdnt.putString("saccount", (String) getRowData(holdingIndex).get("1019"));
        bdnt.putInt("sh_sz_type", ((String) getRowData(holdingIndex).get("1021")).equals("21") ? 1 : 0);
        startScreen(GgtEntrust.class, bdnt);
    }

    public void showHoldingInfo() {
        showInfoDialog();
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        int i = 0;
        super.handleResponse(request, response);
        CryptoPacket packet = ((TradeResponse2) response).getPacket();
        // Replies are handled only when checkConnected accepts the packet. i starts at 0 and
        // serves as the loop index in whichever branch runs.
        if (CryptoPacket.checkConnected(packet, getActivity())) {
            TextView[] textViewArr;
            int length;
            if (request == assetRequest) {
                TradePacket r = TradePacket.parse(packet.getPayload());
                // On failure the message is shown and all values reset to "--", but the holdings
                // page is still requested through loadColumnSet.
                if (!r.isSuccess()) {
                    showMessage(r.getMessage());
                    textViewArr = valueViews;
                    length = textViewArr.length;
                    while (i < length) {
                        textViewArr[i].setText("--");
                        i++;
                    }
                    needsRefresh = true;
                    loadColumnSet();
                } else {
                    int j;
                    holdingCount = r.getRowCount();
                    // Each value is written in column order from the chosen row and passed through
                    // TradeUtils.formatValue. valueViews matches rowFields one to one, as set up
                    // in buildRateTable.
                    if (holdingCount > 0) {
                        // Use the first row whose field 1415 is "1", otherwise row 0
                        int row = 0;
                        while (row < holdingCount) {
                            String alive = r.getString(row, "1415");
                            if (alive != null && alive.equals("1")) {
                                break;
                            }
                            row++;
                        }
                        // Example: with 1415 values "0", "1", "1" the loop stops at row 1. With no
                        // value equal to "1", it ends at holdingCount and falls back to row 0.
                        if (row >= holdingCount) {
                            row = 0;
                        }
                        j = rowFields.length;
                        while (i < j) {
                            // Each value passes through TradeUtils.formatValue along with its
                            // field code, and the text color is reset to black each time.
                            String value = TradeUtils.formatValue(rowFields[i], r.getString(row, rowFields[i]));
                            valueViews[i].setTextColor(-16777216);
                            valueViews[i].setText(value);
                            i++;
                        }
                    } else {
                        showMessage("没有资金显示");
                        textViewArr = valueViews;
                        length = textViewArr.length;
                        while (i < length) {
                            textViewArr[i].setText("--");
                            i++;
                        }
                    }
                    // An empty reply and a filled one both set needsRefresh and try the one-time
                    // holdings load, just as the failure path does.
                    needsRefresh = true;
                    loadColumnSet();
                }
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        // The prompt appears only when AppContext reports this fragment's activity as the current
        // one, so a fragment in the background shows nothing.
        if (getActivity() == AppContext.getInstance().getCurrentActivity()) {
            promptNetError(1);
        }
    }

    @Override
    public void netException(NetRequest request, Exception exception) {
        super.netException(request, exception);
        if (getActivity() == AppContext.getInstance().getCurrentActivity()) {
            promptNetError(9);
        }
    }

    /** Marks the currency tab that was tapped and asks for its assets (1028: 0 RMB, 1 USD, 2 HKD). */
    final void selectCurrency(int currency) {
        refreshCount = currency;
        Button[] buttons = {rmbButton, sellButton, hkButton};
        ImageView[] indicators = {rmbIndicator, dollarIndicator, hkIndicator};
        // Index i follows the tab order RMB, USD, HKD. The tapped tab gets the selected color and
        // indicator, and the others get the normal color and white indicators.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setTextColor(i == currency ? selectedColor : normalColor);
            if (i == currency) {
                indicators[i].setBackgroundResource(R.drawable.text_bg_selected_title);
            } else {
                indicators[i].setBackgroundColor(-1);
            }
        }
        // Sends the asset query again with the new currency in 1028; the holdings page is not
        // requested again.
        bindContainers();
    }

    static class RmbTabListener implements View.OnClickListener {
        private final CaptialHoldingFragment fragment;

        RmbTabListener(CaptialHoldingFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.selectCurrency(0);
        }
    }

    static class DollarTabListener implements View.OnClickListener {
        private final CaptialHoldingFragment fragment;

        DollarTabListener(CaptialHoldingFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.selectCurrency(1);
        }
    }

    static class HkTabListener implements View.OnClickListener {
        private final CaptialHoldingFragment fragment;

        HkTabListener(CaptialHoldingFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.selectCurrency(2);
        }
    }

    /** 卖出 in the holding's dialog opens the HK connect sell entrust for the row. */
    static class SellConfirmListener implements ConfirmDialog.ConfirmListener {
        private final CaptialHoldingFragment fragment;

        SellConfirmListener(CaptialHoldingFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onListener() {
            // Uses the row stored by the last fillRow call, which is the row that opened this
            // dialog.
            fragment.adjustNameColumn();
        }
    }
}
