/*
 * Runs a margin trading menu page: a header of up to five account values, stacked menu lists built
 * from string-array resources, and shortcut views that open other screens. Creating or resuming
 * the page clears the header and starts a chain of three trade requests. The balance reply fills
 * the header and keeps one row, a successful position reply triggers the remind request, and a
 * remind reply with rows may show a banner. The last balance packet, its chosen row and a lazily
 * built detail popup are shared with the static nested listeners, which reach the fragment's
 * fields directly.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.trade.config.StockRequestFields;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.MenuItemAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotResult;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotRiskAgreementActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotTabActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockCallback;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockListener;
import com.android.dazhihui.ui.delegate.screen.trade.Security;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DialogUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class MarginMenuMainFragmentNew extends DelegateFragment implements NewStockCallback {

    /**
     * Last successful balance packet that had at least one row. It stays null until then, so the
     * dropdown does nothing before the first such reply. A later reply with zero rows leaves the
     * previous packet in place.
     */
    TradePacket lastResult;

    View rootView;
    LayoutInflater inflater;

    /**
     * Title slots: bindLabels writes menuTitles[0..4] into valueView1..valueView5 in that order.
     */
    private TextView valueView1;
    private TextView valueView2;
    private TextView valueView3;
    private TextView valueView4;
    private TextView valueView5;

    /**
     * Value slots paired by index with the title slots: handleResponse writes the formatted value
     * of menuKeys[j] into the j-th of these for j from 0 to 4.
     */
    private TextView valueView11;
    private TextView valueView22;
    private TextView valueView33;
    private TextView valueView44;
    private TextView valueView55;

    private Button yzzzButton;
    private LinearLayout dbpmrLayout;
    private LinearLayout dbpmcLayout;
    private LinearLayout rzmrLayout;
    private LinearLayout rqmcLayout;
    private LinearLayout cancelLayout;
    private ScrollView scrollView;
    private TextView dbpmrText;
    private TextView dbpmcText;

    /**
     * 菜单列表视图
     */
    private NoScrollListView[] listViews;

    /**
     * One string array per entry of R.array.MarginMenuMainIds, kept parallel by index with
     * listViews, adapters and itemLayoutParams.
     */
    private String[][] menuItemTexts;
    private LinearLayout.LayoutParams[] itemLayoutParams;
    private LinearLayout tipLayout;
    private LinearLayout listContainer;
    private MenuItemAdapter[] adapters;
    private String[] menuTitles,menuKeys;//菜单title和菜单字段项
    private String[] labelTexts;//存放一条数据中所对应的所有数据名称
    private String[] valueKeys;//存放所查询的所有键值
    private TableLayout autoTable;//单条数据
    /**
     * Equals the number of menu keys at the last initMenuData call; it sizes labelViews,
     * valueViews and the popup's table rows.
     */
    private int labelCount;
    PopupWindow popupWindow;

    /**
     * Set at the end of onCreateView so the onResume that follows creation does not send a second
     * balance request; onResume clears it after its check.
     */
    private boolean skipResume;

    LinearLayout remindLayout;
    private ImageView closeIcon;
    private TextView xgsgMsgView;
    private TextView xgsgPayView;
    private ImageView dropdownIcon;
    String remindText;
    /**
     * handleResponse tells the chain's steps apart by comparing the incoming request by reference
     * with these three fields. Each send replaces its field, so a late reply to an earlier request
     * of the same kind matches none of them.
     */
    private TradeRequest balanceRequest = null;
    private TradeRequest positionRequest = null;
    private TradeRequest remindRequest = null;

    /**
     * When set, it receives every non-null response after this fragment's own handling, except
     * balance replies that end in the failure toast.
     */
    NewStockListener responseListener = null;
    /**
     * Row of lastResult that the header shows; showDetailPopup reads the same row.
     */
    private int recordIndex;
    /**
     * Holds the negation of the last setUserVisibleHint argument; when true, onResume skips its
     * refresh.
     */
    private boolean hidden = false;

    /**
     * Runs Security.check only when AppConfig.getFlag() returns 8654. onResume calls it at most
     * once per raised TradeLogin.loginSuccess flag.
     */
    private void handleLoginRedirect() {
        if (AppConfig.getFlag() == 8654) {
            Security.check((BaseFragment) this);
        }
    }

    /**
     * Reads a two-row table for "12133" (row 0 titles, row 1 field keys) and copies both rows
     * index for index into labelTexts and valueKeys. It then creates one label view and one value
     * view per key for the detail popup. Each call builds new view arrays, so views held by an
     * earlier popup are no longer referenced. Example: with three keys, labelCount is 3 and each
     * view array holds three views.
     */
    private void initMenuData() {
        String[][] menuData = StockRequestFields.lookupCodeLists("12133");
        menuTitles = menuData[0];
        menuKeys = menuData[1];
        int temp = menuKeys.length;
        valueKeys = new String[temp];
        labelTexts = new String[temp];
        // temp1 rises in step with i, so every key lands at the same index it had in menuKeys.
        int temp1 = 0;
        for (int i = 0; i < temp; i++) {
            valueKeys[temp1] = menuKeys[i];
            labelTexts[temp1] = menuTitles[i];
            temp1++;
        }
        labelCount = temp;
        valueViews = new TextView[labelCount];
        labelViews = new TextView[labelCount];
        for (int i = 0; i < labelCount; i++) {
            TextView labelView = new TextView(getActivity());
            labelView.setTextColor(getResources().getColor(R.color.black));
            labelView.setGravity(Gravity.CENTER_HORIZONTAL);
            labelView.setPadding(10, 5, 10, 5);
            labelViews[i] = labelView;
            TextView valueView = new TextView(getActivity());
            valueView.setTextColor(getResources().getColor(R.color.black));
            valueView.setGravity(Gravity.CENTER_HORIZONTAL);
            // The larger left padding on value views (70 against 10 on labels) sets the value
            // column apart from the label column within each popup row.
            valueView.setPadding(70, 5, 10, 5);
            valueViews[i] = valueView;
        }
    }

    /**
     * Must run first in onCreateView, because every later setup step uses the views it looks up.
     */
    private void bindViews(){
        valueView1= (TextView) rootView.findViewById(R.id.tv_1);
        valueView11= (TextView) rootView.findViewById(R.id.tv_11);
        valueView2= (TextView) rootView.findViewById(R.id.tv_2);
        valueView22= (TextView) rootView.findViewById(R.id.tv_22);
        valueView3= (TextView) rootView.findViewById(R.id.tv_3);
        valueView33= (TextView) rootView.findViewById(R.id.tv_33);
        valueView4= (TextView) rootView.findViewById(R.id.tv_4);
        valueView44= (TextView) rootView.findViewById(R.id.tv_44);
        valueView5= (TextView) rootView.findViewById(R.id.tv_5);
        valueView55= (TextView) rootView.findViewById(R.id.tv_55);
        yzzzButton = (Button) rootView.findViewById(R.id.btn_yzzz);
        dbpmrLayout = (LinearLayout) rootView.findViewById(R.id.ll_dbpmr);
        dbpmcLayout = (LinearLayout) rootView.findViewById(R.id.ll_dbpmc);
        dbpmrText= (TextView) rootView.findViewById(R.id.tv_dbpmr);
        dbpmcText= (TextView) rootView.findViewById(R.id.tv_dbpmc);
        // For flags 8606 and 8623 the two button captions are replaced with fixed text; any other
        // flag keeps the layout's text.
        if (AppConfig.getFlag() == 8606 ||
                AppConfig.getFlag() == 8623) {
            dbpmrText.setText("担保品买入");
            dbpmcText.setText("担保品卖出");
        }
        rzmrLayout = (LinearLayout) rootView.findViewById(R.id.ll_rzmr);
        cancelLayout = (LinearLayout) rootView.findViewById(R.id.ll_cancel);
        rqmcLayout = (LinearLayout) rootView.findViewById(R.id.ll_rqmc);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll);
        listContainer = (LinearLayout) rootView.findViewById(R.id.ll_listview);
        tipLayout = (LinearLayout) rootView.findViewById(R.id.tip);
        xgsgMsgView = (TextView) rootView.findViewById(R.id.xgsgMsg);
        xgsgPayView = (TextView) rootView.findViewById(R.id.xgsgPay);
        dropdownIcon = (ImageView) rootView.findViewById(R.id.img_xiala);
        remindLayout = (LinearLayout) rootView.findViewById(R.id.remind);
        closeIcon = (ImageView) rootView.findViewById(R.id.close);
        closeIcon.setOnClickListener(new CloseClickListener(this));
    }

    /**
     * 更新条目的状态用
     */
    private void updateItemStates() {
        // Across every list, gives state 0 to items whose text equals the NewStockMenu_XGSG string
        // and 4 to all others. initListViews starts every item at 4, so this changes only the
        // matching entries. It is called only when the position reply has rows.
        for (int i = 0; i < adapters.length; i++) {
            int[] states = new int[menuItemTexts[i].length];
            for (int j = 0; j < menuItemTexts[i].length; j++) {
                if (menuItemTexts[i][j].equals(getResources().getString(R.string.NewStockMenu_XGSG))) {
                    states[j] = 0;
                } else {
                    states[j] = 4;
                }
            }
            adapters[i].setStates(states);
            adapters[i].notifyDataSetChanged();
        }
    }

    private TextView[] labelViews;
    private TextView[] valueViews;

    /**
     * 资金详情的弹框
     */
    private void showDetailPopup(TradePacket response) {
        if (response == null) {
            showToast("数据异常，请稍候再试...");
        } else {
            LinearLayout layout2 = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
            autoTable = (TableLayout) layout2.findViewById(R.id.auto_table);
            TableRow[] rows = new TableRow[labelCount];
            // Each row takes the label and value views preallocated in initMenuData. Values start
            // as "--" and are overwritten by the loop below.
            for (int i = 0; i < labelCount; i++) {
                rows[i] = new TableRow(getActivity());
                rows[i].setGravity(Gravity.CENTER);
                TextView labelView = labelViews[i];
                TextView valueView = valueViews[i];
                if (labelView != null) {
                    rows[i].addView(labelView);
                    labelView.setText(labelTexts[i]);
                }
                if (valueView != null) {
                    rows[i].addView(valueView);
                    valueView.setText("--");
                }
            }
            for (int i = 0; i < labelCount; i++) {
                autoTable.addView(rows[i]);
            }
            // Reads each key at recordIndex. For "1028" the value is passed through
            // TradeUtils.getCurrencyName, and for "1064", "2223" and "6099" it is colored by sign.
            // Every other key is shown in black.
            int temp = valueKeys.length;
            for (int i = 0; i < temp; i++) {
                String value = response.getValue(recordIndex, valueKeys[i]);
                if (valueKeys[i].equals("1028")) {
                    value = TradeUtils.getCurrencyName(value);
                }
                valueViews[i].setTextColor(Color.BLACK);
                if (valueKeys[i].equals("1064") || valueKeys[i].equals("2223") || valueKeys[i].equals("6099")) {
                    setProfitColor(value, valueViews[i]);
                }
                valueViews[i].setText(value);
            }
            ImageView imgX = (ImageView) layout2.findViewById(R.id.img_x);
            imgX.setOnClickListener(new PopupDismissListener(this));
            // The popup is focusable and closes on outside touches. Its height wraps the content
            // and its width is two thirds of rootView's current width, so a 1080 px root gives 720
            // px.
            popupWindow = new PopupWindow(layout2, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.popwinbackg));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setWidth((rootView.getWidth() * 2) / 3);
        }
    }

    /**
     * Colors by sign: "12.5" gives red, "-3" gives bule_color, and "0" or empty text gives black.
     * Non-empty text must parse as a double, or Double.parseDouble throws NumberFormatException.
     */
    private void setProfitColor(String profit, TextView tv) {
        if (!TextUtils.isEmpty(profit) && Double.parseDouble(profit) > 0) {
            tv.setTextColor(Color.RED);
        } else if (!TextUtils.isEmpty(profit) && Double.parseDouble(profit) < 0) {
            tv.setTextColor(getResources().getColor(R.color.bule_color));
        } else {
            tv.setTextColor(Color.BLACK);
        }
    }

    /**
     * 构建 listview 列表
     */
    private void initListViews() {
        // R.array.MarginMenuMainIds holds names of other array resources. Each name is resolved
        // with getIdentifier in the app's package, and its strings become one list. It needs
        // listContainer from bindViews.
        inflater = LayoutInflater.from(getActivity());
        String[] ids = getResources().getStringArray(R.array.MarginMenuMainIds);
        int size = ids.length;
        listViews = new NoScrollListView[size];
        menuItemTexts = new String[size][];
        adapters = new MenuItemAdapter[size];
        itemLayoutParams = new LinearLayout.LayoutParams[size];
        for (int i = 0; i < size; i++) {
            menuItemTexts[i] = getResources().getStringArray(getResources().getIdentifier(ids[i], "array", getActivity().getPackageName()));
            adapters[i] = new MenuItemAdapter(this);
            adapters[i].setItems(menuItemTexts[i]);
            int[] states = new int[menuItemTexts[i].length];
            for (int j = 0; j < menuItemTexts[i].length; j++) {
                // Every item starts at state 4 until a position reply with rows runs
                // updateItemStates.
                states[j] = 4;
            }
            adapters[i].setStates(states);
            listViews[i] = new NoScrollListView(getActivity());
            listViews[i].setAdapter(adapters[i]);
            listViews[i].setBackgroundColor(Color.WHITE);
            listViews[i].setDivider(getResources().getDrawable(R.color.margin_main_menu_divider));
            listViews[i].setDividerHeight((int) getResources().getDimension(R.dimen.dip1));
            listViews[i].setPadding((int) getResources().getDimension(R.dimen.dip15), 0, 0, 0);
            itemLayoutParams[i] = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only lists after the first get a top margin, which spaces the stacked lists apart.
            if (i != 0) {
                itemLayoutParams[i].setMargins(0, (int) getResources().getDimension(R.dimen.dip10), 0, 0);
            }
            listContainer.addView(listViews[i], itemLayoutParams[i]);
        }
    }

    /**
     * 绑定一级页面头部菜单名称
     */
    private void bindLabels(){
        if (menuTitles == null || menuKeys==null){
            menuTitles = new String[]{""};
            menuKeys = new String[]{""};
        }else {
            if (menuTitles.length > 0) {
                valueView1.setText(menuTitles[0]);
            }
            if (menuTitles.length > 1) {
                valueView2.setText(menuTitles[1]);
            }
            if (menuTitles.length > 2) {
                valueView3.setText(menuTitles[2]);
            }
            if (menuTitles.length > 3) {
                valueView4.setText(menuTitles[3]);
            }
            if (menuTitles.length > 4) {
                valueView5.setText(menuTitles[4]);
            }
        }
    }

    /**
     * 绑定响应事件
     */
    private void bindListeners(){
        // One MenuClickListener serves the six shortcut views and the two banner texts, and it
        // dispatches on view id. One item listener is shared by all lists, so it must come after
        // initListViews.
        MenuClickListener listener = new MenuClickListener(this);
        dbpmrLayout.setOnClickListener(listener);
        dbpmcLayout.setOnClickListener(listener);
        rzmrLayout.setOnClickListener(listener);
        rqmcLayout.setOnClickListener(listener);
        cancelLayout.setOnClickListener(listener);
        yzzzButton.setOnClickListener(listener);
        MenuItemClickListener i_listener = new MenuItemClickListener(this);
        for (int i = 0; i < listViews.length; i++) {
            listViews[i].setOnItemClickListener(i_listener);
        }
        xgsgMsgView.setOnClickListener(listener);
        xgsgPayView.setOnClickListener(listener);
        dropdownIcon.setOnClickListener(new DropdownClickListener(this));
    }

    /**
     * First step of the chain, sent only when logged in: a "12132" packet with "1028" = "0" and
     * "1234" = "1", wrapped in a CryptoPacket, registered for responses and sent with a progress
     * dialog. A successful reply sends requestPosition.
     */
    public void requestBalance() {
        if (TradeUtils.isLoggedIn()) {
            TradePacket trade = TradeUtils.createPacket("12132")
                    .put("1028", "0").put("1234", "1");

            CryptoPacket packet = new CryptoPacket(trade.build());
            CryptoPacket[] array = {packet};
            balanceRequest = new TradeRequest(array);
            registRequestListener(balanceRequest);
            sendRequestWithDialog(balanceRequest, true);
        }
    }

    /**
     * Second step: a "12938" packet with "1206" = 0, "1277" = 20, "2315" = "4" and empty "1022",
     * "1023" and "1972", sent the same way. A successful reply sends requestRemind.
     */
    public void requestPosition() {
        if (TradeUtils.isLoggedIn()) {
            TradePacket trade = TradeUtils.createPacket(String.valueOf("12938"))
                    .putInt("1206", 0).put("1022", "").put("1023", "").putInt("1277", 20).put("2315", "4").put("1972", "");

            CryptoPacket packet = new CryptoPacket(trade.build());
            CryptoPacket[] array = {packet};
            positionRequest = new TradeRequest(array);
            registRequestListener(positionRequest);
            sendRequestWithDialog(positionRequest, true);
        }
    }

    /**
     * Last step of the chain: its reply may show the banner, and nothing is requested after it.
     */
    public void requestRemind() {
        if (TradeUtils.isLoggedIn()) {
            // Remind query "12522": start 0, page size 20, date range limited to
            // TradeUtils.getDate(0) for both ends.
            TradePacket trade = TradeUtils
                    .createPacket(String.valueOf("12522"))
                    .putInt("1206", 0).putInt("1277", 20).put("1022", TradeUtils.getDate(0))
                    .put("1023", TradeUtils.getDate(0));
            CryptoPacket packet = new CryptoPacket(trade.build());
            CryptoPacket[] array = {packet};
            remindRequest = new TradeRequest(array);
            registRequestListener(remindRequest);
            sendRequestWithDialog(remindRequest, true);
        }
    }

    /**
     * The order matters: views first, lists before their listeners, and menu data before the
     * titles that come from it. Then the values are cleared and the balance chain starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.margin_menu_main_test, container, false);
        bindViews();
        initListViews();
        initMenuData();
        resetViews();
        bindLabels();
        bindListeners();
        requestBalance();
        skipResume = true;
        return rootView;
    }

    /**
     * Clears the five value slots and hides the banner. It also drops the popup, so the next
     * dropdown rebuilds it from newer data.
     */
    public void resetViews() {
        valueView11.setText("");
        valueView22.setText("");
        valueView33.setText("");
        valueView44.setText("");
        valueView55.setText("");
        popupWindow = null;
        remindLayout.setVisibility(View.GONE);
        xgsgPayView.setText("");

    }

    /**
     * An agreed result opens NewRobotTabActivity. Otherwise the risk agreement screen opens with
     * result.content under the key "content".
     */
    @Override
    public void onRobotAction(NewRobotResult result) {
        if (result.agreed) {
            ((BaseActivity) getActivity()).startScreen(NewRobotTabActivity.class);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("content", result.content);
            ((BaseActivity) getActivity()).startScreen(NewRobotRiskAgreementActivity.class, bundle);
        }
    }

    @Override
    public void resumeAutoRequest() {
        super.resumeAutoRequest();
        // Before onCreateView there are no views to reset, so nothing is done until rootView
        // exists.
        if (rootView != null) {
            resetViews();
            bindLabels();
            requestBalance();
            initMenuData();
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * The parameter named hidden actually carries visibility, so the stored field is true when the
     * page is not visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean hidden) {
        super.setUserVisibleHint(hidden);
        this.hidden = !hidden;
    }

    /**
     * Shows the banner with the given text; the caller checks the "remindrz" preference first.
     */
    public void showRemind(String text) {
        remindLayout.setVisibility(View.VISIBLE);
        xgsgPayView.setText(text);
    }

    /**
     * Dispatches on which of the three requests answered. Each step sends the next one only after
     * a connected and successful reply, so any failure stops the chain there.
     */
    @Override
    public void handleResponse(NetRequest aRequest,
                               NetResponse aResponse) {
        super.handleResponse(aRequest, aResponse);
        if (aResponse != null) {
            if (aRequest == balanceRequest) {
                CryptoPacket baseResponse = ((TradeResponse2) aResponse).getPacket();
                // Everything below runs only when CryptoPacket.checkConnected accepts the packet.
                if (CryptoPacket.checkConnected(baseResponse, getActivity())) {// 收到响应
                    TradePacket response = TradePacket.parse(baseResponse.getPayload());
                    // On failure the message appears in a centered toast. The return also skips
                    // the responseListener call at the end.
                    if (!response.isSuccess()) {
                        Toast toast = Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    // Picks the first row whose "1415" equals "1", falling back to row 0. Example:
                    // with rows whose "1415" values are "0", "1", "1", the index is 1.
                    int counts = response.getRowCount();
                    if (counts > 0) {
                        int index = 0;
                        for (int i = 0; i < counts; i++) {
                            String value = response.getValue(i, "1415");
                            if (value != null && value.equals("1")) {
                                index = i;
                                break;
                            }
                        }
                        // Each key's value is formatted by TradeUtils.formatValue and written into
                        // slot j for the first five keys. A "1064" key also colors its slot by
                        // sign. Example: "1064" at j = 2 with "-150.00" turns valueView33
                        // bule_color.
                        for (int j = 0; j < menuKeys.length; j++) {
                            String ss = response.getValue(index, menuKeys[j]);
                            ss = TradeUtils.formatValue(menuKeys[j],ss);
                            if (j == 0) {
                                valueView11.setText(ss == null ? "" : ss);
                            }
                            if (j == 1) {
                                valueView22.setText(ss == null ? "" : ss);
                            }
                            if (j == 2) {
                                valueView33.setText(ss == null ? "" : ss);
                            }
                            if (j == 3) {
                                valueView44.setText(ss == null ? "" : ss);
                            }
                            if (j == 4) {
                                valueView55.setText(ss == null ? "" : ss);
                            }
                            if (menuKeys[j].equals("1064")) {
                                if (!ss.equals("") && Double.parseDouble(ss) > 0) {
                                    switch (j) {
                                        case 0:
                                            valueView11.setTextColor(Color.RED);
                                            break;
                                        case 1:
                                            valueView22.setTextColor(Color.RED);
                                            break;
                                        case 2:
                                            valueView33.setTextColor(Color.RED);
                                            break;
                                        case 3:
                                            valueView44.setTextColor(Color.RED);
                                            break;
                                        case 4:
                                            valueView55.setTextColor(Color.RED);
                                            break;
                                    }
                                } else if (!ss.equals("") && Double.parseDouble(ss) < 0) {
                                    switch (j) {
                                        case 0:
                                            valueView11.setTextColor(getResources().getColor(R.color.bule_color));
                                            break;
                                        case 1:
                                            valueView22.setTextColor(getResources().getColor(R.color.bule_color));
                                            break;
                                        case 2:
                                            valueView33.setTextColor(getResources().getColor(R.color.bule_color));
                                            break;
                                        case 3:
                                            valueView44.setTextColor(getResources().getColor(R.color.bule_color));
                                            break;
                                        case 4:
                                            valueView55.setTextColor(getResources().getColor(R.color.bule_color));
                                            break;
                                    }
                                } else {
                                    switch (j) {
                                        case 0:
                                            valueView11.setTextColor(Color.BLACK);
                                            break;
                                        case 1:
                                            valueView22.setTextColor(Color.BLACK);
                                            break;
                                        case 2:
                                            valueView33.setTextColor(Color.BLACK);
                                            break;
                                        case 3:
                                            valueView44.setTextColor(Color.BLACK);
                                            break;
                                        case 4:
                                            valueView55.setTextColor(Color.BLACK);
                                            break;
                                    }
                                }
                            }

                        }
                        // Stored only when rows exist; the dropdown reads these two fields.
                        lastResult = response;
                        recordIndex = index;
                    }
                    // The position request goes out after any successful balance reply, including
                    // one with zero rows.
                    requestPosition();
                }
            } else if (aRequest == positionRequest) {
                CryptoPacket baseResponse = ((TradeResponse2) aResponse).getPacket();
                if (CryptoPacket.checkConnected(baseResponse, getActivity())) {// 收到响应
                    TradePacket response = TradePacket.parse(baseResponse.getPayload());
                    // A failed position reply returns silently, so no remind request follows.
                    if (!response.isSuccess()) {
                        return;
                    }
                    int counts = response.getRowCount();
                    if (counts > 0) {
                        // Item states change only when the reply has rows, but the remind request
                        // is sent either way.
                        updateItemStates();
                    }
                    requestRemind();
                }
            } else if (aRequest == remindRequest) {
                CryptoPacket baseResponse = ((TradeResponse2) aResponse).getPacket();
                if (CryptoPacket.checkConnected(baseResponse, getActivity())) {// 收到响应
                    TradePacket response = TradePacket.parse(baseResponse.getPayload());
                    if (!response.isSuccess()) {
                        return;
                    }
                    int counts = response.getRowCount();
                    if (counts > 0) {
                        // Builds the banner from a fixed prefix. For each row it appends "1037",
                        // "1036" in parentheses, and a quantity from "1219", falling back to
                        // "1047" when the formatted "1219" is empty. It ends with a fixed suffix,
                        // so two rows give two such segments.
                        String sex = "恭喜您中签啦！";
                        for (int i = 0; i < counts; i++) {
                            sex += response.getValue(i, "1037")
                                    + " (" + response.getValue(i, "1036") + " )";
                            String market = Functions.formatNumber(response.getValue(i, "1219"));
                            if (TextUtils.isEmpty(market)) {
                                market = response.getValue(i, "1047");
                                market = Functions.formatNumber(market);
                            }
                            sex += market + "股  ";
                        }
                        sex += " 详情";
                        SharedPreferences sf = getActivity().getSharedPreferences("data",
                                Context.MODE_PRIVATE);
                        // The banner shows only when "remindrz" in the "data" preferences is 1,
                        // which is also the value used when the key is absent.
                        int isRemindRz = sf.getInt("remindrz", 1);
                        if (isRemindRz == 1) {
                            showRemind(sex);
                        }
                    }
                }
            }
            // Runs after the fragment's own handling, whichever request answered.
            if (responseListener != null) {
                responseListener.onResponse(aRequest, aResponse);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when the page is neither hidden nor marked invisible, is not just
        // created, the account manager is not busy, and a user is logged in. Unlike
        // resumeAutoRequest it does not clear the old values, so they stay until the reply
        // arrives.
        if (!isHidden() && !hidden && !skipResume
                && !AccountManager.getInstance(getActivity()).isBusy() && TradeUtils.isLoggedIn()) {
            popupWindow = null;
            bindLabels();
            requestBalance();
            initMenuData();
            scrollView.scrollTo(0, 0);
        }
        // The static login flag is consumed here, so the redirect runs once per login.
        if (TradeLogin.loginSuccess) {
            TradeLogin.loginSuccess = false;
            handleLoginRedirect();
        }
        // Cleared on every resume, so only the first resume after creation is skipped.
        skipResume = false;

        // The login tip shows once while logged in; RemindConfirmListener clears it when the
        // dialog is confirmed.
        if (!TextUtils.isEmpty(TradeLoginInfoScreen.tipText)) {
            if (TradeUtils.isLoggedIn()) {
                DialogUtils.showMessageDialog(getActivity(), false, TradeLoginInfoScreen.tipText,
                        new RemindConfirmListener(this));
            }
        }
    }

    /** Closes the allotment reminder and stops it ("remindpt" 0). */
    static class CloseClickListener implements View.OnClickListener {
        private final MarginMenuMainFragmentNew fragment;

        CloseClickListener(MarginMenuMainFragmentNew fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.remindLayout.setVisibility(View.GONE);
            // Mode 0 is Context.MODE_PRIVATE. apply() stores the value without blocking the click.
            fragment.getActivity().getSharedPreferences("data", 0).edit().putInt("remindpt", 0).apply();
        }
    }

    /** Closes the asset detail popup. */
    static class PopupDismissListener implements View.OnClickListener {
        private final MarginMenuMainFragmentNew fragment;

        PopupDismissListener(MarginMenuMainFragmentNew fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            if (fragment.popupWindow != null) {
                // The popup is dismissed but kept, so the next dropdown shows the same popup until
                // resetViews or onResume drops it.
                fragment.popupWindow.dismiss();
            }
        }
    }

    /** Shows the asset detail of the shown asset row under the arrow. */
    static class DropdownClickListener implements View.OnClickListener {
        private final MarginMenuMainFragmentNew fragment;

        DropdownClickListener(MarginMenuMainFragmentNew fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // There is nothing to show before a balance reply with rows has arrived.
            if (fragment.lastResult == null) {
                return;
            }
            // Built on the first click and reused afterwards; resetViews and onResume null it to
            // force a rebuild.
            if (fragment.popupWindow == null) {
                fragment.showDetailPopup(fragment.lastResult);
            }
            fragment.popupWindow.showAsDropDown(v);
        }
    }

    /** The login tip is shown once. */
    static class RemindConfirmListener implements ConfirmDialog.ConfirmListener {
        /**
         * The fragment argument is not kept.
         */
        RemindConfirmListener(MarginMenuMainFragmentNew fragment) {
        }

        @Override
        public void onListener() {
            // Clearing the static text makes onResume's non-empty check fail, so the dialog is not
            // shown again.
            TradeLoginInfoScreen.tipText = null;
        }
    }

    /**
     * The page's buttons: collateral buy and sell open the margin trade screen on its buy or sell
     * tab, cancel on its cancel tab, margin buy and short sell in their mode; bank transfer; new
     * shares.
     */
    static class MenuClickListener implements View.OnClickListener {
        private final MarginMenuMainFragmentNew fragment;

        MenuClickListener(MarginMenuMainFragmentNew fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            Bundle bundle = new Bundle();
            if (id == R.id.ll_rzmr || id == R.id.ll_rqmc) {
                // 融资买入 / 融券卖出: the margin trade screen in that mode
                bundle.putInt("mode", id == R.id.ll_rzmr ? 0 : 1);
                fragment.startScreen(MarginCommonScreen.class, bundle);
            } else if (id == R.id.ll_dbpmr || id == R.id.ll_dbpmc || id == R.id.ll_cancel) {
                // These three use the key "type" instead: 2 for ll_cancel, 0 for ll_dbpmr, 1 for
                // ll_dbpmc.
                bundle.putInt("type", id == R.id.ll_cancel ? 2 : id == R.id.ll_dbpmr ? 0 : 1);
                fragment.startScreen(MarginCommonScreen.class, bundle);
            } else if (id == R.id.btn_yzzz) {
                fragment.startScreen(TransferMenuNew.class);
            } else if (id == R.id.xgsgMsg) {
                // The NewStockMenu_XGSG string is used as the function name, the same text that
                // updateItemStates matches.
                TradeUtils.openFunctionByName(fragment.getActivity(), fragment.getString(R.string.NewStockMenu_XGSG));
            } else if (id == R.id.xgsgPay) {
                // Opens NewStockFragmentActivity with "id_Mark" 12024, "mark_type" 1 and the
                // NewStockMenu_ZQCX string as "name_Mark".
                bundle.putInt("id_Mark", 12024);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", fragment.getString(R.string.NewStockMenu_ZQCX));
                fragment.startScreen(NewStockFragmentActivity.class, bundle);
            }
        }
    }

    /** A menu item opens its function. */
    static class MenuItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        private final MarginMenuMainFragmentNew fragment;

        MenuItemClickListener(MarginMenuMainFragmentNew fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            // The clicked item's text, taken from the adapter of whichever list fired, is passed
            // on as the function name.
            TradeUtils.openFunctionByName(fragment.getActivity(), String.valueOf(parent.getAdapter().getItem(position)));
        }
    }
}
