/*
 * Shows a trading account's holdings: a three-page strip of asset summaries, with a holdings table
 * below it in one of two layouts chosen by AppConfig.getListShowMode(). onCreateView builds the
 * chosen table and calls requestHoldings. The 11104 reply fills the three HoldingGroup fields that
 * FlowAdapter draws, and the first reply after each load chains requestAccountInfo. The 11146
 * reply fills either the old TableLayoutGroup (mode 0) or holdingRows and rowColors for
 * HoldingListAdapter. Tapping an old-table row opens a quick popup that routes to buy, sell or
 * quote screens and sets needsRefresh, so onResume reloads. refreshAll clears the table and
 * restarts the chain, but only after show or onResume has set refreshAllowed.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.trade.config.StockRequestFields;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.HoldingGroup;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtEntrust;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeEntrust;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class CapitalHoldActivity extends DelegateFragment
{
    private View rootView;
    private ViewFlow viewFlow;
    private CircleFlowIndicator flowIndicator;
    private FlowAdapter flowAdapter;
    ListView listView;
    HoldingListAdapter listAdapter;
    /**
     * Index in headerCodes of the 1065 column in the last 11146 reply, or -1 when that column is
     * absent. StockComparator reads it at compare time, so it must be set before sorting.
     */
    int sortColumn;
    /**
     * Created on the first showQuickMenu call and reused afterwards. Its width and height are
     * fixed from the old table's size at that first call.
     */
    PopupWindow quickPopup;
    String selectedCode;
    String selectedAccount;
    String selectedName;
    /**
     * -1 means no row is selected. A row click sets it, and both popup dismissal and refreshAll
     * reset it.
     */
    int selectedRow;
    RelativeLayout contentLayout;
    /**
     * Nonzero only when the menu for the last row scrolled the table. PopupDismissListener scrolls
     * back by its negation and then zeroes it.
     */
    public int scrollOffset;
    ImageView moneyPicture;
    TextView moneyText;
    /**
     * Filled from 11104 rows whose 1028 value is "0", "1" or "2", and shown on flow pages 0, 1 and
     * 2. They stay null until the first reply, and FlowAdapter shows a null group as "--" in every
     * field.
     */
    HoldingGroup groupZero;
    HoldingGroup groupOne;
    HoldingGroup groupTwo;
    private int holdingCount;
    private int pageIndex;
    private TradeRequest holdingRequest;
    TableLayoutGroup oldTable;
    private int stockRowCount;
    /**
     * List-mode rows, one cell per headerCodes entry. They are allocated only in list mode, so
     * they stay null in mode 0, which show() and HoldingListAdapter.getCount check.
     */
    Vector<String[]> holdingRows;
    /**
     * Parallel to holdingRows after sorting: entry i is the text color of row i.
     */
    Vector<Integer> rowColors;
    private String[] headerNames;
    /**
     * Field codes, read position by position next to headerNames. Mode 0 replaces both arrays with
     * the 11147 lookup; list mode keeps these defaults and builds each row from the codes.
     */
    private String[] headerCodes;
    private TradeRequest accountRequest;
    private int fundAmount;
    /**
     * True until an 11104 reply has been handled. That reply then sends the 11146 request.
     * refreshAll sets it again so each reload chains both requests.
     */
    private boolean firstLoad;
    private LinearLayout tableLayout;
    /**
     * Set before leaving for the transfer or entrust screens. onResume consumes it to reload once
     * on return.
     */
    boolean needsRefresh;
    /** The page has been shown once, so refreshAll may clear and reload it. */
    boolean refreshAllowed;
    public Comparator<QueryTable> stockComparator;
    Handler refreshHandler;
    public static final Comparator<String[]> rowComparator;
    
    static {
        rowComparator = new RowComparator();
    }
    
    /**
     * selectedRow starts at -1 (no selection). firstLoad starts true, so the first holdings reply
     * chains the account request.
     */
    public CapitalHoldActivity() {
        this.selectedRow = -1;
        this.firstLoad = true;
        this.needsRefresh = false;
        this.pageIndex = 0;
        this.headerNames = new String[] { "\u540d\u79f0", "\u5e02\u503c", "\u76c8\u4e8f", "\u6536\u76ca\u7387", "\u6301\u4ed3", "\u53ef\u7528", "\u6210\u672c", "\u73b0\u4ef7" };
        this.headerCodes = new String[] { "1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181", "1036", "1019", "1021" };
        this.accountRequest = null;
        this.stockComparator = new StockComparator(this);
        this.refreshHandler = new RefreshHandler(this);
    }
    
    // Drops the 1036 and 1037 columns and puts the name column (1037) first.
    private void initColumns() {
        // Called only after the 11147 lookup returned both arrays. When a code occurs twice, the
        // loop keeps its last index.
        if (this.headerNames != null && this.headerCodes != null) {
            int index1036 = -1;
            int index1037 = -1;
            for (int i = 0; i < this.headerCodes.length; ++i) {
                if (this.headerCodes[i].equals("1036")) {
                    index1036 = i;
                }
                if (this.headerCodes[i].equals("1037")) {
                    index1037 = i;
                }
            }
            // If either code is missing, both arrays are left unchanged.
            if (index1037 == -1 || index1036 == -1) {
                return;
            }
            final List<String> names = new ArrayList<String>();
            for (final String name : this.headerNames) {
                names.add(name);
            }
            final List<String> codes = new ArrayList<String>();
            for (final String code : this.headerCodes) {
                codes.add(code);
            }
            // The higher index is removed first so the lower one still points at the same entry.
            // Example: codes {"1036","1037","1065"} gives index1036=0 and index1037=1. Removing 1
            // and then 0 leaves {"1065"}, and the insert at the front makes {"1037","1065"}.
            if (index1037 > index1036) {
                names.remove(index1037);
                codes.remove(index1037);
                names.remove(index1036);
                codes.remove(index1036);
            }
            else {
                names.remove(index1036);
                codes.remove(index1036);
                names.remove(index1037);
                codes.remove(index1037);
            }
            names.add(0, "\u540d\u79f0");
            codes.add(0, "1037");
            this.headerNames = names.toArray(new String[names.size()]);
            this.headerCodes = codes.toArray(new String[codes.size()]);
        }
    }
    
    /**
     * Integer.valueOf parses marketType, so a non-numeric value throws NumberFormatException;
     * QuickMenuClickListener substitutes "1" for a null or empty type. Types 2–5 and any unlisted
     * value store the code on the host activity, which must be a TradeCommonStock, and switch to
     * tab 0. Types 9/10, 21 and 17 open their own entrust screens, each gated by an AppConfig
     * flag; when the flag is off, a message is shown and nothing opens.
     */
    void openBuyEntrust(final Bundle extras, final Resources resources, final String marketType, final String code, final String account) {
        switch (Integer.valueOf(marketType)) {
            case 2:
            case 3:
            case 4:
            case 5:
            default: {
                ((TradeCommonStock)this.getActivity()).stockCode = code;
                ((TradeCommonStock)this.getActivity()).switchTab(0);
                return;
            }
            case 9:
            case 10: {
                if (!AppConfig.isSupportNewThreeBan()) {
                    this.showMessage("\u73b0\u6709\u4ea4\u6613\u529f\u80fd\u6682\u4e0d\u652f\u6301\u65b0\u4e09\u677f\u4ea4\u6613");
                    return;
                }
                // screenId 0 selects the buy form in ThreeTradeEntrust, and openSellEntrust passes
                // 1.
                extras.putString("name", resources.getString(R.string.ThreeTradeMenu_XJMR));
                extras.putInt("screenId", 0);
                extras.putString("scode", code);
                extras.putString("saccount", account);
                this.startScreen(ThreeTradeEntrust.class, extras);
                return;
            }
            case 21: {
                if (!AppConfig.isSupportTradeSgt()) {
                    this.showMessage("\u73b0\u6709\u4ea4\u6613\u529f\u80fd\u6682\u4e0d\u652f\u6301\u6df1\u6e2f\u901a\u4ea4\u6613");
                    return;
                }
                // Types 21 and 17 share GgtEntrust and differ only in sh_sz_type (1 vs 0). Here
                // type 0 is buy, and openSellEntrust passes 1.
                extras.putString("codes", code);
                extras.putString("saccount", account);
                extras.putInt("type", 0);
                extras.putInt("sh_sz_type", 1);
                this.startScreen(GgtEntrust.class, extras);
                return;
            }
            case 17: {
                if (!AppConfig.isSupportTradeGgt()) {
                    this.showMessage("\u73b0\u6709\u4ea4\u6613\u529f\u80fd\u6682\u4e0d\u652f\u6301\u6caa\u6e2f\u901a\u4ea4\u6613");
                    return;
                }
                extras.putString("codes", code);
                extras.putString("saccount", account);
                extras.putInt("type", 0);
                extras.putInt("sh_sz_type", 0);
                this.startScreen(GgtEntrust.class, extras);
            }
        }
    }
    
    /**
     * Same routing as openBuyEntrust but for sell: tab 1, screenId 1, extras type 1. The default
     * branch here also stores the account on the host activity.
     */
    final void openSellEntrust(final Bundle extras, final Resources resources, final String marketType, final String code, final String account) {
        switch (Integer.valueOf(marketType)) {
            case 2:
            case 3:
            case 4:
            case 5:
            default: {
                ((TradeCommonStock)this.getActivity()).stockCode = code;
                ((TradeCommonStock)this.getActivity()).account = account;
                ((TradeCommonStock)this.getActivity()).switchTab(1);
                return;
            }
            case 9:
            case 10: {
                if (!AppConfig.isSupportNewThreeBan()) {
                    this.showMessage("\u73b0\u6709\u4ea4\u6613\u529f\u80fd\u6682\u4e0d\u652f\u6301\u65b0\u4e09\u677f\u4ea4\u6613");
                    return;
                }
                extras.putString("name", resources.getString(R.string.ThreeTradeMenu_XJMC));
                extras.putString("scode", code);
                extras.putString("saccount", account);
                extras.putInt("screenId", 1);
                this.startScreen(ThreeTradeEntrust.class, extras);
                return;
            }
            case 21: {
                if (!AppConfig.isSupportTradeSgt()) {
                    this.showMessage("\u73b0\u6709\u4ea4\u6613\u529f\u80fd\u6682\u4e0d\u652f\u6301\u6df1\u6e2f\u901a\u4ea4\u6613");
                    return;
                }
                extras.putString("codes", code);
                extras.putString("saccount", account);
                extras.putInt("type", 1);
                extras.putInt("sh_sz_type", 1);
                this.startScreen(GgtEntrust.class, extras);
                return;
            }
            case 17: {
                if (!AppConfig.isSupportTradeGgt()) {
                    this.showMessage("\u73b0\u6709\u4ea4\u6613\u529f\u80fd\u6682\u4e0d\u652f\u6301\u6caa\u6e2f\u901a\u4ea4\u6613");
                    return;
                }
                extras.putString("codes", code);
                extras.putString("saccount", account);
                extras.putInt("type", 1);
                extras.putInt("sh_sz_type", 0);
                this.startScreen(GgtEntrust.class, extras);
            }
        }
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.xc_layout_chicang, viewGroup, false);
        this.viewFlow = (ViewFlow)this.rootView.findViewById(R.id.xc_viewpage);
        this.flowIndicator = (CircleFlowIndicator)this.rootView.findViewById(R.id.xc_indic_viewpage);
        this.listView = (ListView)this.rootView.findViewById(R.id.xc_listView);
        this.moneyPicture = (ImageView)this.rootView.findViewById(R.id.moneyPicture);
        this.moneyText = (TextView)this.rootView.findViewById(R.id.moneyText);
        this.contentLayout = (RelativeLayout)this.rootView.findViewById(R.id.rl);
        this.moneyPicture.setBackgroundResource(R.drawable.c_china);
        this.moneyText.setText("\u4eba\u6c11\u5e01\u8d26\u6237");
        this.tableLayout = (LinearLayout)this.rootView.findViewById(R.id.ll_table);
        this.oldTable = (TableLayoutGroup)this.rootView.findViewById(R.id.ll_old_table);
        // Mode 0 uses the old table with headers from the 11147 lookup. Any other mode uses the
        // ListView with the default headers.
        if (AppConfig.getListShowMode() == 0) {
            this.tableLayout.setVisibility(View.GONE);
            this.oldTable.setVisibility(View.VISIBLE);
            final String[][] columns = StockRequestFields.lookupCodeLists("11147");
            this.headerNames = columns[0];
            this.headerCodes = columns[1];
            // If the lookup yields null, a single empty column keeps the header non-empty, and
            // initColumns is skipped.
            if (this.headerNames == null || this.headerCodes == null) {
                this.headerNames = new String[] { "" };
                this.headerCodes = new String[] { "" };
            }
            else {
                this.initColumns();
            }
            this.oldTable.setHeaderColumn(this.headerNames);
            this.oldTable.setPullDownLoading(false);
            this.oldTable.setLoadingDown(false);
            this.oldTable.setColumnClickable(null);
            this.oldTable.setContinuousLoading(true);
            this.oldTable.setHeaderBackgroundColor(this.getResources().getColor(R.color.white));
            this.oldTable.setDrawHeaderSeparateLine(false);
            this.oldTable.setHeaderTextColor(this.getResources().getColor(R.color.gray));
            this.oldTable.setHeaderFontSize(this.getResources().getDimension(R.dimen.font_smaller));
            this.oldTable.setHeaderHeight((int)this.getResources().getDimension(R.dimen.dip30));
            this.oldTable.setLeftPadding(25);
            this.oldTable.setHeaderDivideDrawable(this.getResources().getDrawable(R.drawable.list_trade_division));
            this.oldTable.setListDivideDrawable(this.getResources().getDrawable(R.drawable.list_trade_division));
            this.oldTable.setRowHighLightBackgroudDrawable(this.getResources().getDrawable(R.drawable.highlight_pressed_trade));
            this.oldTable.setStockNameColor(this.getResources().getColor(R.color.list_header_text_color));
            this.oldTable.setFirstColumnColorDifferent(true);
            this.oldTable.setOnTableLayoutClickListener(new OldTableClickListener(this));
        }
        else {
            this.tableLayout.setVisibility(View.VISIBLE);
            this.oldTable.setVisibility(View.GONE);
            // The list-mode containers exist only on this path, which show() relies on to decide
            // whether a refresh is allowed.
            this.rowColors = new Vector<Integer>();
            this.holdingRows = new Vector<String[]>();
            this.listAdapter = new HoldingListAdapter(this, this.getActivity());
            this.listView.setAdapter(this.listAdapter);
        }
        this.flowAdapter = new FlowAdapter(this, this.getActivity());
        this.viewFlow.setAdapter(this.flowAdapter);
        this.viewFlow.setFlowIndicator(this.flowIndicator);
        this.viewFlow.setOnViewSwitchListener(new FlowSwitchListener(this));
        // Starts the load chain. firstLoad is still true here, so the holdings reply also sends
        // the account request.
        this.requestHoldings(true);
        return this.rootView;
    }
    
    /**
     * stockType is the row's 1021 value and is passed on as the market type; selectedAccount is
     * its 1019 value. The same popup view is reused, but fresh listeners are attached on each call
     * so the buttons act on the tapped row.
     */
    public void showQuickMenu(final String selectedCode, final String selectedAccount, final String selectedName, final int position, final String stockType) {
        LinearLayout menuLayout;
        if (this.quickPopup == null) {
            this.quickPopup = new PopupWindow(this.getActivity());
            menuLayout = (LinearLayout)LayoutInflater.from(this.getActivity()).inflate(R.layout.trade_quick_entrust_layout, null);
            this.quickPopup.setContentView(menuLayout);
            this.quickPopup.setBackgroundDrawable(new BitmapDrawable());
            this.quickPopup.setWidth(this.oldTable.getWidth());
            this.quickPopup.setHeight(this.oldTable.getContentHeight() + 30);
            this.quickPopup.setOutsideTouchable(true);
            this.quickPopup.setFocusable(true);
            this.quickPopup.setOnDismissListener(new PopupDismissListener(this));
        }
        else {
            menuLayout = (LinearLayout)this.quickPopup.getContentView();
        }
        final LinearLayout buyButton = (LinearLayout)menuLayout.findViewById(R.id.tv_festbuy);
        final LinearLayout sellButton = (LinearLayout)menuLayout.findViewById(R.id.tv_festsell);
        final LinearLayout quoteButton = (LinearLayout)menuLayout.findViewById(R.id.tv_hq);
        // One listener serves all three buttons; QuickMenuClickListener tells them apart by view
        // id.
        final QuickMenuClickListener clickListener = new QuickMenuClickListener(this, stockType, selectedCode, selectedName, selectedAccount);
        buyButton.setOnClickListener(clickListener);
        sellButton.setOnClickListener(clickListener);
        quoteButton.setOnClickListener(clickListener);
        // Space left below the selected row; scroll the table up when the menu would not fit.
        int offset = this.oldTable.getHeight() - this.oldTable.getHeaderHeight() - (this.oldTable.getContentHeight() * (position + 1) + this.oldTable.getScrllY());
        if (offset < this.oldTable.getContentHeight()) {
            if (position == this.oldTable.getDataModel().size() - 1) {
                this.scrollOffset = offset - this.oldTable.getContentHeight();
            }
            this.oldTable.setScrollOffset(0, offset - this.oldTable.getContentHeight());
            this.oldTable.invalidate();
            offset = this.oldTable.getContentHeight();
        }
        // A negative y lifts the popup from the table's bottom edge by offset plus 30, the extra
        // height added to the popup.
        this.quickPopup.showAsDropDown(this.oldTable, 0, -offset - 30);
    }
    
    @Override
    public void show() {
        super.show();
        // Both checks require onCreateView to have run for the current mode. Only then is
        // refreshAllowed set, and the table cleared and reloaded.
        if ((AppConfig.getListShowMode() == 1 && this.holdingRows != null && this.rowColors != null) || (AppConfig.getListShowMode() == 0 && this.oldTable != null)) {
            this.refreshAllowed = true;
            this.refreshAll(true);
        }
    }
    
    public void requestHoldings(final boolean showProgress) {
        // When not logged in, nothing is sent and the load chain does not start.
        if (TradeUtils.isLoggedIn()) {
            final CryptoPacket[] packets = { null };
            final TradePacket request = TradeUtils.createPacket("11104").put("1028", "").put("1234", "1");
            packets[0] = new CryptoPacket(request.toBytes());
            this.holdingRequest = new TradeRequest(packets);
            // The listener is registered before sending, so handleResponse gets the reply. That
            // reply matches only while this object is still holdingRequest, so a request replaced
            // by a newer one is ignored.
            this.registRequestListener(this.holdingRequest);
            // The holdings request is always sent with its loading dialog.
            this.sendRequest(this.holdingRequest, true);
        }
    }
    
    public void requestAccountInfo(final boolean showProgress) {
        if (TradeUtils.isLoggedIn()) {
            final CryptoPacket[] packets = { null };
            final TradePacket request = TradeUtils.createPacket("11146").put("1019", "").put("1036", "").put("1206", "").put("1277", "");
            packets[0] = new CryptoPacket(request.toBytes());
            this.accountRequest = new TradeRequest(packets);
            this.registRequestListener(this.accountRequest);
            // Unlike requestHoldings, this passes showProgress through to sendRequest.
            this.sendRequest(this.accountRequest, showProgress);
        }
    }
    
    @Override
    public void handleResponse(final NetRequest netRequest, final NetResponse response) {
        super.handleResponse(netRequest, response);
        // Requests are told apart by identity. The two checks are separate ifs, and each handles
        // only its own request.
        if (netRequest == this.holdingRequest) {
            final CryptoPacket packet = ((TradeResponse2)response).getPacket();
            // If checkConnected fails, nothing else in this branch runs.
            if (CryptoPacket.checkConnected(packet, this.getActivity())) {
                // The account request is sent before this reply is parsed. On a first load it goes
                // out even when the holdings reply reports failure.
                if (this.firstLoad) {
                    this.requestAccountInfo(true);
                }
                this.firstLoad = false;
                final TradePacket data = TradePacket.parse(packet.getPayload());
                // On failure the message is shown in a centred toast (gravity 17 is center), and
                // the asset pages are not updated.
                if (!data.isSuccess()) {
                    final Toast toast = Toast.makeText(this.getActivity(), data.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(17, 0, 0);
                    toast.show();
                    return;
                }
                this.holdingCount = data.getRowCount();
                // With zero rows the groups are not replaced, so the pages keep any earlier
                // values.
                if (this.holdingCount > 0) {
                    this.groupZero = new HoldingGroup();
                    this.groupOne = new HoldingGroup();
                    this.groupTwo = new HoldingGroup();
                    boolean groupTwoDone = false;
                    boolean groupOneDone = false;
                    boolean groupZeroDone = false;
                    // Rows are read from the end; a group stops taking values once a row with 1415 = "1" was applied.
                    for (int i = this.holdingCount - 1; i >= 0; --i) {
                        String typeValue = data.getValue(i, "1028");
                        String value1087 = data.getValue(i, "1087");
                        String marketValue = data.getValue(i, "1065");
                        String profit = data.getValue(i, "1064");
                        String value1078 = data.getValue(i, "1078");
                        String value1079 = data.getValue(i, "1079");
                        // Example, reading from the end: rows 0:("0","1"), 1:("0","0"),
                        // 2:("0",""). Row 2 and then row 1 are applied and do not stop the group.
                        // Row 0 is applied and, having 1415 "1", stops it. Without any flagged
                        // row, the lowest-index row of the type is what remains.
                        if (typeValue.equals("0") && !groupZeroDone) {
                            typeValue = data.getValue(i, "1415");
                            this.groupZero.setValue1087(value1087);
                            this.groupZero.setMarketValue(marketValue);
                            this.groupZero.setProfit(profit);
                            this.groupZero.setValue1078(value1078);
                            this.groupZero.setValue1079(value1079);
                            if (typeValue == null || !typeValue.equals("1")) {
                                continue;
                            }
                            groupZeroDone = true;
                        }
                        else if (typeValue.equals("1") && !groupOneDone) {
                            typeValue = data.getValue(i, "1415");
                            this.groupOne.setValue1087(value1087);
                            this.groupOne.setMarketValue(marketValue);
                            this.groupOne.setProfit(profit);
                            this.groupOne.setValue1078(value1078);
                            this.groupOne.setValue1079(value1079);
                            if (typeValue == null || !typeValue.equals("1")) {
                                continue;
                            }
                            groupOneDone = true;
                        }
                        else {
                            // Rows whose type is not 0, 1 or 2 are skipped, as are rows of any
                            // group already done.
                            if (!typeValue.equals("2") || groupTwoDone) {
                                continue;
                            }
                            typeValue = data.getValue(i, "1415");
                            this.groupTwo.setValue1087(value1087);
                            this.groupTwo.setMarketValue(marketValue);
                            this.groupTwo.setProfit(profit);
                            this.groupTwo.setValue1078(value1078);
                            this.groupTwo.setValue1079(value1079);
                            if (typeValue == null || !typeValue.equals("1")) {
                                continue;
                            }
                            groupTwoDone = true;
                        }
                    }
                }
                this.flowAdapter.notifyDataSetChanged();
            }
        }
        if (netRequest == this.accountRequest) {
            final CryptoPacket packet = ((TradeResponse2)response).getPacket();
            if (CryptoPacket.checkConnected(packet, this.getActivity())) {
                final TradePacket data = TradePacket.parse(packet.getPayload());
                if (!data.isSuccess()) {
                    final Toast toast = Toast.makeText(this.getActivity(), data.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(17, 0, 0);
                    toast.show();
                }
                else {
                    // The row count and fundAmount are stored before branching on the mode; only
                    // list mode passes fundAmount on, to the adapter.
                    this.stockRowCount = data.getRowCount();
                    this.fundAmount = data.getInt("1289");
                    if (AppConfig.getListShowMode() == 0) {
                        final int rowCount = data.getRowCount();
                        // The no-record background appears only when this reply and the current
                        // table are both empty. Otherwise the background is white (-1). A reply
                        // with zero rows leaves existing table data in place.
                        if (rowCount == 0 && this.oldTable.getDataModel().size() == 0) {
                            this.oldTable.setBackgroundResource(R.drawable.norecord);
                        }
                        else {
                            this.oldTable.setBackgroundColor(-1);
                            if (rowCount > 0) {
                                // Reset so a reply without a 1065 column is left unsorted.
                                this.sortColumn = -1;
                                final List<QueryTable> list = new ArrayList<QueryTable>();
                                for (int j = 0; j < rowCount; ++j) {
                                    final QueryTable queryTable = new QueryTable();
                                    final String[] cells = new String[this.headerNames.length];
                                    final int[] colors = new int[this.headerNames.length];
                                    for (int k = 0; k < this.headerNames.length; ++k) {
                                        try {
                                            // Any exception while reading a cell yields "--" for
                                            // that cell.
                                            cells[k] = data.getValue(j, this.headerCodes[k]).trim();
                                            if (cells[k] == null) {
                                                cells[k] = "--";
                                            }
                                        }
                                        catch (Exception ex) {
                                            cells[k] = "--";
                                        }
                                        // This runs for every row and always finds the same
                                        // column, so sortColumn ends at the index of 1065 in
                                        // headerCodes.
                                        if (this.headerCodes[k].equals("1065")) {
                                            this.sortColumn = k;
                                        }
                                        int color;
                                        final String profit = data.getValue(j, "1064");
                                        // Text color is chosen per row from 1064 and applied to
                                        // every cell: positive gives opaque red, negative depends
                                        // on isAdded(), and zero or missing gives opaque black.
                                        if (profit != null && Double.parseDouble(profit) > 0.0) {
                                            color = -65536;
                                        }
                                        else if (profit != null && Double.parseDouble(profit) < 0.0) {
                                            if (this.isAdded()) {
                                                color = this.getResources().getColor(R.color.bule_color);
                                            }
                                            else {
                                                color = 0;
                                            }
                                        }
                                        else {
                                            color = -16777216;
                                        }
                                        // Formatting runs after the color is chosen and may change
                                        // the text; StockComparator strips commas before parsing
                                        // it.
                                        cells[k] = TradeUtils.formatValue(this.headerCodes[k], cells[k]);
                                        colors[k] = color;
                                    }
                                    // Besides the visible cells, each row keeps the 1036, 1037,
                                    // 1021 and 1019 values with null as "". The row click passes
                                    // them to showQuickMenu as code, name, market type and
                                    // account.
                                    String value = data.getValue(j, "1036");
                                    final String value1021 = data.getValue(j, "1021");
                                    String stockName = data.getValue(j, "1037");
                                    String value1019 = data.getValue(j, "1019");
                                    queryTable.data = cells;
                                    queryTable.colors = colors;
                                    if (value == null) {
                                        value = "";
                                    }
                                    queryTable.stockCode = value;
                                    if (stockName == null) {
                                        stockName = "";
                                    }
                                    queryTable.stockName = stockName;
                                    if (value1021 == null) {
                                        value = "";
                                    }
                                    else {
                                        value = value1021;
                                    }
                                    queryTable.value1021 = value;
                                    if (value1019 == null) {
                                        value = "";
                                    }
                                    else {
                                        value = value1019;
                                    }
                                    queryTable.value1019 = value;
                                    list.add(queryTable);
                                }
                                if (this.sortColumn != -1) {
                                    Collections.sort(list, this.stockComparator);
                                }
                                // The sorted list replaces the table's data starting at position
                                // 0.
                                this.oldTable.refreshData(list, 0);
                            }
                        }
                    }
                    else {
                        this.listAdapter.setFundAmount(this.fundAmount);
                        // With zero rows, the no-record background is shown and the adapter is not
                        // notified.
                        if (this.stockRowCount == 0) {
                            this.listView.setBackgroundResource(R.drawable.norecord);
                        }
                        else {
                            this.listView.setBackgroundColor(-1);
                            if (this.stockRowCount > 0) {
                                // Each row gets one cell per headerCodes entry. A 1320 value gets
                                // a "%" suffix, and a null value becomes "".
                                for (int row = 0; row < this.stockRowCount; ++row) {
                                    final String[] rowValues = new String[this.headerCodes.length];
                                    for (int col = 0; col < this.headerCodes.length; ++col) {
                                        if (this.headerCodes[col].equals("1320")) {
                                            rowValues[col] = ((data.getValue(row, this.headerCodes[col]) == null) ? "" : (data.getValue(row, this.headerCodes[col]) + "%"));
                                        }
                                        else {
                                            rowValues[col] = ((data.getValue(row, this.headerCodes[col]) == null) ? "" : data.getValue(row, this.headerCodes[col]));
                                        }
                                    }
                                    // Rows are appended to what is already there; refreshAll
                                    // empties the vector before each reload.
                                    this.holdingRows.add(rowValues);
                                }
                                // The sort covers the whole vector, by cell 1 from largest to
                                // smallest. Colors are computed only afterwards, so rowColors
                                // lines up with the sorted order.
                                Collections.sort(this.holdingRows, CapitalHoldActivity.rowComparator);
                                for (int index = 0; index < this.holdingRows.size(); ++index) {
                                    String profitText = this.holdingRows.get(index)[2];
                                    // Cell 2 holds the profit. An empty or "--" value counts as 0
                                    // and so is drawn black.
                                    if (profitText == null || profitText.length() == 0 || profitText.equals("--")) {
                                        profitText = "0";
                                    }
                                    final double profitValue = Double.parseDouble(profitText);
                                    int defaultColor;
                                    if (this.isAdded()) {
                                        defaultColor = this.getResources().getColor(R.color.bule_color);
                                    }
                                    else {
                                        defaultColor = -16777216;
                                    }
                                    int color;
                                    // Zero profit is black, positive is red, and negative uses the
                                    // isAdded() dependent color. In this list, negative falls back to
                                    // black rather than 0 when isAdded() is false.
                                    if (profitValue == 0.0) {
                                        color = -16777216;
                                    }
                                    else if (profitValue > 0.0) {
                                        color = -65536;
                                    }
                                    else {
                                        color = defaultColor;
                                    }
                                    this.rowColors.add(new Integer(color));
                                }
                            }
                            this.listAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Does nothing until show or onResume has set refreshAllowed. Clearing the current rows first
     * keeps the next reply from being appended to stale data. Resetting firstLoad makes the
     * holdings reply chain the account request again.
     */
    public void refreshAll(final boolean showProgress) {
        if (this.refreshAllowed) {
            this.selectedRow = -1;
            this.firstLoad = true;
            if (AppConfig.getListShowMode() == 0) {
                this.oldTable.clearData();
            }
            else {
                this.rowColors.removeAllElements();
                this.holdingRows.removeAllElements();
                this.listAdapter.notifyDataSetChanged();
            }
            this.requestHoldings(showProgress);
        }
    }
    
    /**
     * Consumes the flag set when leaving for the entrust or transfer screens, so returning reloads
     * exactly once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.needsRefresh) {
            this.refreshAllowed = true;
            this.refreshAll(true);
            this.needsRefresh = false;
        }
    }

    /** Holdings rows ({name, market value, profit, ...}) by market value, largest first. */
    static class RowComparator implements Comparator<String[]> {
        @Override
        public int compare(String[] a, String[] b) {
            // b is compared first, which gives descending order. Example: a[1]="100" and
            // b[1]="250" gives compare(250,100) > 0, so a sorts after b.
            return Double.compare(Functions.toFloat(b[1]), Functions.toFloat(a[1]));
        }
    }

    /** Table rows by the market value column (1065), largest first. */
    static class StockComparator implements Comparator<QueryTable> {
        private final CapitalHoldActivity fragment;

        StockComparator(CapitalHoldActivity fragment) {
            this.fragment = fragment;
        }

        @Override
        public int compare(QueryTable a, QueryTable b) {
            // sortColumn is read on every comparison. handleResponse sorts only after confirming
            // that it is not -1.
            int col = fragment.sortColumn;
            // Commas are stripped before parsing, so "1,234.50" compares as 1234.50.
            return Double.compare(Functions.toFloat(b.data[col].replace(",", "")), Functions.toFloat(a.data[col].replace(",", "")));
        }
    }

    /** A message reloads the holdings without the loading dialog. */
    static class RefreshHandler extends Handler {
        private final CapitalHoldActivity fragment;

        RefreshHandler(CapitalHoldActivity fragment) {
            // Bound to the main looper, so refreshAll runs on the UI thread whichever thread
            // posts. Every message triggers it, regardless of its what value.
            super(android.os.Looper.getMainLooper());
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            fragment.refreshAll(false);
        }
    }

    /** The asset pages: RMB (0), US dollar (1), HK dollar (2) accounts of the 11104 reply. */
    static class FlowAdapter extends android.widget.BaseAdapter {
        private final CapitalHoldActivity fragment;
        private final LayoutInflater inflater;

        FlowAdapter(CapitalHoldActivity fragment, android.content.Context context) {
            this.fragment = fragment;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Always three pages, one per HoldingGroup, whether or not the reply had rows for
            // them.
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : inflater.inflate(R.layout.xc_layout_capital, parent, false);
            // Position 0 maps to groupZero, 1 to groupOne, and any other position to groupTwo.
            HoldingGroup group = position == 0 ? fragment.groupZero : position == 1 ? fragment.groupOne : fragment.groupTwo;
            String[] values = group == null ? new String[5] : new String[]{group.getValue1087(), group.getMarketValue(),
                    group.getProfit(), group.getValue1078(), group.getValue1079()};
            // The ids follow the order of values: 1087, market value, profit, 1078, 1079.
            int[] ids = {R.id.capital_text, R.id.value_text, R.id.profit_text, R.id.avaliable_text, R.id.take_text};
            for (int i = 0; i < ids.length; i++) {
                ((TextView) view.findViewById(ids[i])).setText(values[i] == null || values[i].length() == 0 ? "--" : values[i]);
            }
            TextView profit = (TextView) view.findViewById(R.id.profit_text);
            float profitValue = Functions.toFloat(values[2]);
            // Profit text is opaque red above zero, opaque green below and opaque black at zero.
            profit.setTextColor(profitValue > 0 ? 0xFFFF0000 : profitValue < 0 ? 0xFF0DB800 : 0xFF000000);
            android.widget.Button transfer = (android.widget.Button) view.findViewById(R.id.transfer_button);
            transfer.setText("银证转账");
            transfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flagged so that onResume reloads the holdings after the transfer screen
                    // returns.
                    fragment.needsRefresh = true;
                    fragment.startScreen(com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew.class);
                }
            });
            return view;
        }
    }

    /** A page switch names its currency under the pages. */
    static class FlowSwitchListener implements ViewFlow.ViewSwitchListener {
        private final CapitalHoldActivity fragment;

        FlowSwitchListener(CapitalHoldActivity fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSwitched(View view, int position) {
            int[] flags = {R.drawable.c_china, R.drawable.us, R.drawable.c_hk};
            String[] names = {"人民币账户", "美元账户", "港币账户"};
            // Out-of-range positions leave the label unchanged. The arrays follow the page order
            // of FlowAdapter.
            if (position >= 0 && position < flags.length) {
                fragment.moneyPicture.setBackgroundResource(flags[position]);
                fragment.moneyText.setText(names[position]);
            }
        }
    }

    /** The holdings list: one row of the header columns per holding, coloured by its profit. */
    static class HoldingListAdapter extends android.widget.BaseAdapter {
        private final CapitalHoldActivity fragment;
        private int fundAmount;

        HoldingListAdapter(CapitalHoldActivity fragment, android.content.Context context) {
            this.fragment = fragment;
        }

        void setFundAmount(int fundAmount) {
            this.fundAmount = fundAmount;
        }

        @Override
        public int getCount() {
            // Returns 0 in mode 0, where holdingRows is never allocated.
            return fragment.holdingRows == null ? 0 : fragment.holdingRows.size();
        }

        @Override
        public Object getItem(int position) {
            return fragment.holdingRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only if it is a LinearLayout. Its old cells are removed
            // because new TextViews are built on every bind.
            LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(parent.getContext());
            row.removeAllViews();
            // Falls back to opaque black when no color has been computed yet for this position.
            int color = position < fragment.rowColors.size() ? fragment.rowColors.get(position) : 0xFF000000;
            for (String value : fragment.holdingRows.get(position)) {
                TextView cell = new TextView(parent.getContext());
                cell.setText(value);
                cell.setTextColor(color);
                cell.setPadding(8, 16, 8, 16);
                // Width 0 with weight 1 gives every cell an equal share of the row.
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            return row;
        }
    }

    /** A holding row of the old table opens the quick menu (buy, sell, quote) under it. */
    static class OldTableClickListener implements TableLayoutGroup.TableClickListener {
        private final CapitalHoldActivity fragment;

        OldTableClickListener(CapitalHoldActivity fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTableHeaderClick(int column) {
        }

        @Override
        public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {
        }

        @Override
        public void onTableRowClick(TableLayoutGroup.TableRow2 row, int rowIndex) {
            // Only QueryTable rows within the current data range open the menu, which keeps the
            // index safe for showQuickMenu's position arithmetic.
            if (row instanceof QueryTable && rowIndex >= 0 && rowIndex < fragment.oldTable.getDataModel().size()) {
                QueryTable item = (QueryTable) row;
                fragment.selectedRow = rowIndex;
                fragment.showQuickMenu(item.stockCode, item.value1019, item.stockName, rowIndex, item.value1021);
            }
        }

        @Override
        public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int rowIndex, int columnIndex) {
            // A click on any cell acts as a click on its row.
            onTableRowClick(row, rowIndex);
        }
    }

    /** The quick menu closed: a scroll made for the last row is undone. */
    static class PopupDismissListener implements PopupWindow.OnDismissListener {
        private final CapitalHoldActivity fragment;

        PopupDismissListener(CapitalHoldActivity fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDismiss() {
            // Only the last-row case records an offset, so other dismissals leave the scroll as it
            // is. The selection is cleared in every case.
            if (fragment.scrollOffset != 0) {
                fragment.oldTable.setScrollOffset(0, -fragment.scrollOffset);
                fragment.scrollOffset = 0;
                fragment.oldTable.invalidate();
            }
            fragment.selectedRow = -1;
        }
    }

    /** Buy or sell the holding on its market's entrust screen, or open its quote. */
    static class QuickMenuClickListener implements View.OnClickListener {
        private final CapitalHoldActivity fragment;
        private final String marketType;
        private final String code;
        private final String name;
        private final String account;

        QuickMenuClickListener(CapitalHoldActivity fragment, String marketType, String code, String name, String account) {
            this.fragment = fragment;
            this.marketType = marketType;
            this.code = code;
            this.name = name;
            this.account = account;
        }

        @Override
        public void onClick(View v) {
            // Dismissing first runs PopupDismissListener, which undoes any scroll made for the
            // last row before navigation starts.
            fragment.quickPopup.dismiss();
            // A missing market type becomes "1", which the entrust routers send to their default
            // tab-switch branch.
            String market = marketType == null || marketType.length() == 0 ? "1" : marketType;
            if (v.getId() == R.id.tv_festbuy) {
                // Set before navigating so the holdings reload when this screen resumes.
                fragment.needsRefresh = true;
                fragment.openBuyEntrust(new Bundle(), fragment.getResources(), market, code, account);
            } else if (v.getId() == R.id.tv_festsell) {
                fragment.needsRefresh = true;
                fragment.openSellEntrust(new Bundle(), fragment.getResources(), market, code, account);
            } else if (v.getId() == R.id.tv_hq) {
                // The quote uses the name and a code built from the code and market type. The same
                // StockVo goes both in the bundle and to the navigator.
                com.android.dazhihui.ui.model.stock.StockVo stock = new com.android.dazhihui.ui.model.stock.StockVo(name,
                        com.android.dazhihui.util.Functions.buildStockCode(code, market), 1, false);
                Bundle bundle = new Bundle();
                bundle.putParcelable("stock_vo", stock);
                com.android.dazhihui.util.StockNavigator.openStock(fragment.getActivity(), stock, bundle);
            }
        }
    }
}
