/*
 * Shows the user's structured-fund holdings in an expandable list, with total and cash figures and
 * menu buttons that open the related fund screens. onCreate and onResume call requestBalance; its
 * response fills the two cash fields and then calls requestFundList, whose response builds two
 * parallel row tables: storedRows (values for storedFieldKeys, passed to other screens) and
 * displayRows (values for displayFieldKeys, drawn by the list). Both tables are sorted by
 * mother-fund code and flag, then regrouped by groupByKey so mother-code groups with the larger
 * summed value come first, and rowColors is rebuilt to match displayRows index for index. The
 * static column positions read by the static comparators are set from the key arrays before each
 * sort. FundAdapter draws the rows, and one RowClickListener per row view toggles the expanded row
 * and launches actions for it.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 结构分级基金
 *
 */
public class StructuredFundTabActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener,
        DzhHeader.HeaderListener, View.OnClickListener {
    /**
     * Column indices into storedFieldKeys read by the static comparators; handleResponse sets them
     * before sorting (motherCodePos 1, flagPos 6, codePos 3 for the arrays as declared). Being
     * static, they are shared by every instance of this screen.
     */
    private static int motherCodePos, flagPos, codePos;
    /**
     * The same kind of indices but into displayFieldKeys: 8 for key 6111 and 9 for key 6116 as
     * declared.
     */
    private static int motherCodeSortPos, flagSortPos;
    /**
     * displayRows feeds the adapter; storedRows holds the raw values that click handlers read at
     * the same list position, so the two must end up with the same size and order.
     */
    private Vector<String[]> displayRows, storedRows;

    /**
     * One text color per displayRows entry, rebuilt after each list response; getView reads it at
     * the same position.
     */
    private Vector<Integer> rowColors;
    private String totalFundText, totalBalanceText;
    /**
     * Positions into storedRows arrays that are passed to the split and merge screens;
     * initColumnIndices sets the code, name, market and account ones, handleResponse sets the
     * mother-name and holding ones.
     */
    private int accountTypePos, codeNamePos, havePos, accountCodePos, motherNamePos;
    private LayoutInflater inflater;
    private DzhHeader header;

    /**
     * Kept so handleResponse, handleTimeout and netException can tell list responses apart by
     * reference.
     */
    private TradeRequest listRequest;

    /**
     * Working state for groupByKey, overwritten on every call.
     */
    private double sum;
    private int keyCount;
    private String[] keys;
    private Map<String, Double> sumByKey;
    private ArrayList<Map.Entry<String, Double>> sortedEntries;
    private Vector<String[]> groupedRows;

    /**
     * Mother and son subsets of storedRows, rebuilt each time a split or merge action runs.
     */
    private Vector<String[]> sonRows, motherRows;
    /**
     * Sorts ascending by fund code at codePos, comparing parsed numbers and casting the difference
     * to int. Example: "150022" against "150018" gives 4, so the first sorts after the second.
     * Null or shorter-than-two arrays sort ahead.
     */
    public static final Comparator<String[]> codeComparator = new Comparator<String[]>() {
        @Override
        public int compare(String[] lhs, String[] rhs) {
            if (lhs == null || lhs.length < 2)
                return -1;
            if (rhs == null || rhs.length < 2)
                return 1;
            return (int) (Double.valueOf(lhs[codePos]) - Double.valueOf(rhs[codePos]));
        }
    };

    /**
     * Sorts descending by mother code, then ascending by flag within one mother code. Example: two
     * rows with mother code 161022 and flags "1" and "2" give 1 - 2 = -1, so the flag-1 row comes
     * first. A blank mother code on either side returns 1.
     */
    public static final Comparator<String[]> motherCodeComparator = new Comparator<String[]>() {
        @Override
        public int compare(String[] lhs, String[] rhs) {
            if (lhs == null || lhs.length < 2)
                return -1;
            if (rhs == null || rhs.length < 2)
                return 1;
            if (rhs[motherCodePos].equals("") || lhs[motherCodePos].equals(""))
                return 1;

            // compareResult only decides whether the mother codes tie; when they differ the same
            // difference is recomputed and returned.
            int compareResult = (int) (Double.valueOf(rhs[motherCodePos]) - Double.valueOf(lhs[motherCodePos])); // 降序
            return compareResult == 0 ? (int) (Double.valueOf(lhs[flagPos]) - Double.valueOf(rhs[flagPos]))
                    : (int) (Double.valueOf(rhs[motherCodePos]) - Double.valueOf(lhs[motherCodePos]));
        }
    };

    /**
     * Same ordering as motherCodeComparator but for display rows, using motherCodeSortPos and
     * flagSortPos.
     */
    public static final Comparator<String[]> motherSortComparator = new Comparator<String[]>() {
        @Override
        public int compare(String[] lhs, String[] rhs) {
            if (lhs == null || lhs.length < 2)
                return -1;
            if (rhs == null || rhs.length < 2)
                return 1;
            if (rhs[motherCodeSortPos].equals("") || lhs[motherCodeSortPos].equals(""))
                return 1;

            int compareResult = (int) (Double.valueOf(rhs[motherCodeSortPos]) - Double.valueOf(lhs[motherCodeSortPos])); // 降序
            return compareResult == 0 ? (int) (Double.valueOf(lhs[flagSortPos]) - Double.valueOf(rhs[flagSortPos]))
                    : (int) (Double.valueOf(rhs[motherCodeSortPos]) - Double.valueOf(lhs[motherCodeSortPos]));
        }
    };

    private TextView totalFundView, totalBalanceView, canUsedView, canGetView;
    private LinearLayout buyMenu, sellMenu, cancelMenu, queryMenu; // 菜单按钮
    private LinearLayout mergeMenu, splitMenu; // 菜单按钮
    private LinearLayout subscribeMenu, redeemMenu; // 菜单按钮
    private RelativeLayout listContainer;
    private ListView fundList;
    private FundAdapter adapter;
    private Context context;
    private ImageView emptyImage;
    /**
     * Keys read for each stored row, in this order: index 0 "1019", 1 "6111", 2 "6128", 3 "1090",
     * 4 "1091", 5 "1021", 6 "6116", 7 "1065", 8 "1060", 9 "1064". Every position computed by the
     * key-search loops follows from this order, so reordering it moves those indices.
     */
    private String[] storedFieldKeys = new String[]{"1019", "6111", "6128", "1090", "1091", "1021", "6116", "1065",
            "1060", "1064"};// 存储用请求到的field
    /**
     * Entries 0 to 7 fill the eight list columns tv_1 to tv_8 in order; entries 8 and 9 are only
     * used for sorting and grouping. Index 3 ("shouyilv") is read from the packet and then
     * replaced by the computed percentage in handleResponse.
     */
    private String[] displayFieldKeys = new String[]{"1091", "1065", "1064", "shouyilv", "1060", "1061", "1062", "1181",
            "6111", "6116"};// 显示用到的field
    /**
     * -1 means no row is expanded. selectedType and selectedFlag are copied from the stored row
     * when getView draws the expanded row, and the row's click listener reads them.
     */
    private int selectedRow = -1;
    private String selectedType = "";
    private String selectedFlag = "";
    private int sortValuePos, marketValuePos;
    /**
     * Row count and the "1289" value from the last list response, and the running totals built
     * from its rows.
     */
    protected int rowCount = 0;
    protected float totalFundValue = 0, totalBalanceValue = 0;
    protected int extraCount = 0;
    /**
     * Starts true and is handed to the common fund screen as "typefund".
     */
    private Boolean typeFund = true;
    /**
     * Invalidates the list container when any message arrives; RowClickListener posts one 10 ms
     * after collapsing the last row.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            listContainer.invalidate();
        }
    };
    private TradeRequest balanceRequest = null;

    /**
     * Does nothing unless logged in. Builds packet "11104" with fields "1028" and "1234" set to
     * "0", wraps its bytes in one CryptoPacket, registers the request and sends it with a progress
     * dialog. Its response triggers requestFundList, so this call starts a full refresh.
     */
    public void requestBalance() {
        if (!TradeUtils.isLoggedIn())
            return;
        TradePacket tp = TradeUtils.createPacket("11104");
        tp.setField("1028", "0");
        tp.setField("1234", "0");
        CryptoPacket[] cps = new CryptoPacket[]{new CryptoPacket(tp.getBytes())};
        // Keeping the reference in balanceRequest lets handleResponse match the reply by identity.
        registRequestListener(balanceRequest = new TradeRequest(cps));
        sendRequest(balanceRequest, true);
    }

    /**
     * Header child with tag 0 closes the screen; other tags are ignored. Always returns false.
     */
    @Override
    public boolean OnChildClick(View view) {
        switch ((Integer) view.getTag()) {
            case 0:
                finish();
                break;
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        header.refreshLookFace();
    }

    /**
     * Header style 40, this activity as its listener, and a fixed title.
     */
    @Override
    public void createTitleObj(Context c, DzhHeader.TitleConfig title) {
        title.style = 40;
        title.listener = this;
        title.title = "分级基金";
    }

    @Override
    public void getTitle(DzhHeader header) {
        // Stored so changeLookFace can refresh it.
        this.header = header;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Both requests are told apart by reference; a response without a trade pack is ignored
        // for either.
        super.handleResponse(request, response);
        TradeResponse2 baseResponse = (TradeResponse2) response;
        CryptoPacket cp = baseResponse.getTradePack();
        if (cp == null) {
            return;
        }
        if (request == listRequest) {
            // Clearing all three vectors and notifying before parsing means a failed or empty
            // response leaves the list blank rather than showing old rows; the selection is reset
            // because positions change.
            selectedRow = -1;
            storedRows.removeAllElements();
            rowColors.removeAllElements();
            displayRows.removeAllElements();
            adapter.notifyDataSetChanged();
            TradePacket tp = TradePacket.parse(cp.getPayload());
            if (!tp.isSuccess()) {
                promptTrade(tp.getMessage());
                return;
            }

            rowCount = tp.getRowCount();
            extraCount = tp.getInt("1289");

            // With no rows, the empty image is shown only when the "1289" value is also zero or
            // less; otherwise visibility is left as it was.
            if (rowCount == 0) { // 基金为0
                if (rowCount <= 0 && extraCount <= 0) {
                    fundList.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                }
                return;

            } else {
                fundList.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
            }

            if (rowCount > 0) {

                totalFundValue = 0;
                totalBalanceValue = 0;

                // Positions must be found before the sorts below, since the static comparators
                // read motherCodeSortPos, flagSortPos, motherCodePos and flagPos.
                for (int j = 0; j < displayFieldKeys.length; j++) {
                    if (displayFieldKeys[j].equals("6111")) // 母基金代码
                        motherCodeSortPos = j;
                    if (displayFieldKeys[j].equals("6116")) // 标识：1-母/2-子
                        flagSortPos = j;
                    if (displayFieldKeys[j].equals("1065")) // 市值：排序
                        sortValuePos = j;
                }
                for (int j = 0; j < storedFieldKeys.length; j++) {
                    if (storedFieldKeys[j].equals("6111")) // 母基金代码
                        motherCodePos = j;
                    if (storedFieldKeys[j].equals("6128")) // 母基金名称
                        motherNamePos = j;
                    if (storedFieldKeys[j].equals("1090")) // 基金代码
                        codePos = j;
                    if (storedFieldKeys[j].equals("6116")) // 标识：1-母/2-子
                        flagPos = j;
                    if (storedFieldKeys[j].equals("1065")) // 市值
                        marketValuePos = j;
                    if (storedFieldKeys[j].equals("1060")) // 持仓
                        havePos = j;
                }
                // now and booked are declared outside the row loop and are updated when the inner
                // loop reaches key "1062" (index 6) and key "1181" (index 7).
                String now = null, booked = null;
                for (int i = 0; i < rowCount; i++) {
                    String[] display = new String[displayFieldKeys.length];
                    String[] stored = new String[storedFieldKeys.length];

                    // display[3] is rewritten on every pass of this loop; the last pass (j = 9)
                    // runs after this row's "1062" and "1181" values were read, so the final text
                    // comes from the current row's prices.
                    for (int j = 0; j < displayFieldKeys.length; j++) {
                        display[j] = tp.getString(i, displayFieldKeys[j]);
                        if (displayFieldKeys[j].equals("1181")) {
                            now = tp.getString(i, displayFieldKeys[j]);//现价
                        }
                        if (displayFieldKeys[j].equals("1062")) {
                            booked = tp.getString(i, displayFieldKeys[j]);//成本价
                        }
                        if (now != null && booked != null) {
                            if (Float.parseFloat(booked) <= 0) {
                                display[3] = "--";
                            } else {
                                // Ratio is (now - booked) / booked, divided to 5 places half-up,
                                // times 100, shown with two decimals. Example: now 1.10, booked
                                // 1.00 gives 0.10 / 1.00 = 0.10000, times 100 = 10.00000, shown as
                                // "10.00%". A booked value of zero or less gives "--".
                                DecimalFormat df = new DecimalFormat("0.00");
                                // 现价
                                BigDecimal nows = new BigDecimal(now);
                                // 现价-成本价
                                BigDecimal nowToBook = nows.subtract(new BigDecimal(
                                        booked));
                                // (现价-成本价)÷成本价
                                BigDecimal nowToBookPrice = nowToBook
                                        .divide(nows = new BigDecimal(booked), 5,
                                                BigDecimal.ROUND_HALF_UP);
                                // ((现价-成本价)÷成本价) * 100%
                                BigDecimal valueRatios = nowToBookPrice
                                        .multiply(new BigDecimal("100"));

                                display[3] = df.format(valueRatios.doubleValue())
                                        + "%";
                            }
                        } else {
                            display[3] = "--";
                        }

                    }
                    // For each row, key "1065" is added to totalFundValue and key "1064" to
                    // totalBalanceValue through parseFloatSafe.
                    for (int j = 0; j < storedFieldKeys.length; j++) {
                        if (storedFieldKeys[j].equals("1065")) { // 市值
                            totalFundValue = totalFundValue
                                    + DataUtils.parseFloatSafe(tp.getString(i, "1065"));
                            Functions.log("mMarketValue    "
                                    + DataUtils.parseFloatSafe(tp.getString(i, "1065")));
                        }
                        if (storedFieldKeys[j].equals("1064")) { // 可用
                            totalBalanceValue = totalBalanceValue
                                    + DataUtils.parseFloatSafe(tp.getString(i, "1064"));
                        }

                        // A value that can't be read is stored as "-"; others are trimmed.
                        try {
                            stored[j] = tp.getString(i, storedFieldKeys[j]).trim();
                        } catch (Exception e) {
                            stored[j] = "-";
                        }
                    }


                    storedRows.add(stored);
                    displayRows.add(display);

                }
                // Pattern ".##" keeps at most two decimals and no forced leading zero: 1234.567
                // becomes "1234.57", 0.5 becomes ".5".
                DecimalFormat df = new DecimalFormat(".##");
                totalFundText = df.format(totalFundValue).toString();
                totalBalanceText = df.format(totalBalanceValue).toString();
                totalFundView.setText(totalFundText + "");
                totalBalanceView.setText(totalBalanceText + "");
                // Sorting puts rows with the same mother code next to each other, which groupByKey
                // needs to list each key once.
                Collections.sort(storedRows, motherCodeComparator);
                Collections.sort(displayRows, motherSortComparator);
                // Both tables are regrouped by mother code and the summed "1065" value (stored
                // index 7, display index 1). Because they use the same keys and sums, the two
                // tables stay in the same order.
                storedRows = groupByKey(storedRows, motherCodePos, marketValuePos);
                displayRows = groupByKey(displayRows, motherCodeSortPos, sortValuePos);
                // Color comes from display column 2 (key "1064"): null or "--" counts as 0 and
                // gives black, above 0 gives red, below 0 gives the bule_color resource. Example:
                // "-12.5" picks bule_color.
                for (int i = 0; i < displayRows.size(); i++) {
                    String pl = displayRows.get(i)[2];
                    if (pl == null || pl.equals("--")) {
                        pl = "0";
                    }
                    double p = Double.parseDouble(pl);
                    int flag = 0;
                    flag = p == 0.0D ? Color.BLACK
                            : p > 0.0D ? Color.RED : getResources().getColor(R.color.bule_color);
                    rowColors.add(new Integer(flag));
                }
                // Notified only after rowColors has one entry per display row, because getView
                // reads both at each position.
                adapter.notifyDataSetChanged();

            }
        }

        if (request == balanceRequest) {
            // requestFundList(true) runs once the connection check passes, whether or not the
            // balance reply itself succeeded.
            if (CryptoPacket.checkConnected(cp, this)) {
                TradePacket tp = TradePacket.parse(cp.getPayload());
                requestFundList(true);
                if (tp.isSuccess()) {
                    int count = tp.getRowCount();
                    if (count > 0) {
                        // Row 0 is the default; the first row whose "1415" equals "1" replaces it.
                        // Example: rows with "0" then "1" pick row 1.
                        int index = 0;
                        for (int i = 0; i < count; i++) {
                            String jjflag = tp.getString(i, "1415");
                            if (jjflag != null && jjflag.equals("1")) {
                                index = i;
                                break;
                            }
                        }
                        String canUsed = tp.getString(index, "1078");// 可用
                        String canGet = tp.getString(index, "1079");// 可取
                        // A missing value shows as empty text.
                        canUsedView.setText(canUsed == null ? "" : canUsed);
                        canGetView.setText(canGet == null ? "" : canGet);
                    }

                } else {
                    // A failed balance reply shows its message in a centered short toast.
                    Toast toast = Toast.makeText(this, tp.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }

    }


    /**
     * Only the list request gets a timeout toast; the balance request relies on the base class.
     */
    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        if (request == listRequest)
            showShortToast("  网络连接超时请重试......");
    }

    /**
     * Only the list request gets an error toast here.
     */
    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        if (request == listRequest)
            showShortToast("  网络连接异常请重试......");

    }

    /**
     * Each top menu passes a distinct "type" value (0, 1, 2 or 4) with "typefund" to the common
     * fund screen, or builds fund lists for the split and merge screen.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        Bundle bundle = new Bundle();
        if (id == R.id.fund_menu_mairu) {
            bundle.putInt("type", 0);
            bundle.putBoolean("typefund", typeFund);
            startScreen(StructuredFundCommonActivity.class, bundle);
        } else if (id == R.id.fund_menu_maichu) {
            bundle.putInt("type", 1);
            bundle.putBoolean("typefund", typeFund);
            startScreen(StructuredFundCommonActivity.class, bundle);
        } else if (id == R.id.fund_menu_chedan) {
            bundle.putInt("type", 2);
            bundle.putBoolean("typefund", typeFund);
            startScreen(StructuredFundCommonActivity.class, bundle);
        } else if (id == R.id.fund_menu_chaxun) {
            bundle.putInt("type", 4);
            bundle.putBoolean("typefund", typeFund);
            startScreen(StructuredFundCommonActivity.class, bundle);
        } else if (id == R.id.fund_menu_hebing_structured) {
            // Son rows (flag not "1") are sorted ascending by code and passed with storedRows
            // column positions so the next screen can read the arrays. initColumnIndices runs
            // first because it alone sets codeNamePos, accountTypePos and accountCodePos.
            sonRows = new Vector<String[]>(); // 子基金
            sonRows = getSonFunds(storedRows);
            Collections.sort(sonRows, codeComparator);
            bundle.putSerializable("fundson", sonRows);
            initColumnIndices();
            bundle.putInt("codePos", codePos);
            bundle.putInt("codeNamePos", codeNamePos);
            bundle.putInt("accountTypePos", accountTypePos);
            bundle.putInt("motherCodePos", motherCodePos);
            bundle.putInt("motherNamePos", motherNamePos);
            bundle.putInt("havePos", havePos);
            bundle.putInt("accountCodePos", accountCodePos);
            bundle.putString("tag", "hebing");
            startScreen(StructuredFundSplitOrMerge.class, bundle);
        } else if (id == R.id.fund_menu_chaifen_structured) {
            // Split passes both mother rows (flag "1") and son rows, each sorted by code.
            motherRows = new Vector<String[]>(); // 母基金保存
            motherRows = getMotherFunds(storedRows);
            Collections.sort(motherRows, codeComparator);
            bundle.putSerializable("fundmother", motherRows);
            sonRows = new Vector<String[]>(); // 子基金保存
            sonRows = getSonFunds(storedRows);
            Collections.sort(sonRows, codeComparator);
            bundle.putSerializable("fundson", sonRows);
            initColumnIndices();
            bundle.putInt("codePos", codePos);
            bundle.putInt("codeNamePos", codeNamePos);
            bundle.putInt("accountTypePos", accountTypePos);
            bundle.putInt("motherCodePos", motherCodePos);
            bundle.putInt("motherNamePos", motherNamePos);
            bundle.putInt("havePos", havePos);
            bundle.putInt("accountCodePos", accountCodePos);
            bundle.putString("tag", "chaifen");
            startScreen(StructuredFundSplitOrMerge.class, bundle);
        } else if (id == R.id.fund_menu_shengou_structured) {
            // Subscribe opens its screen without a bundle; redeem passes only the "shuhui" tag.
            startActivity(StructuredFundEntrustTabMain.class);
        } else if (id == R.id.fund_menu_shuhui_structured) {
            bundle.putString("tag", "shuhui");
            startScreen(StructuredFundShengouOrShuhui.class, bundle);
        }
    }


    /**
     * Binds the views, registers this activity as click listener on all eight menus, creates the
     * row vectors before the adapter, since getCount reads displayRows, and then starts a refresh.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fund_structyred_tab_fragment);

        header = (DzhHeader) findViewById(R.id.mainmenu_upbarfund);
        header.setVisibility(View.VISIBLE);
        header.setup(this, this);
        totalFundView = (TextView) findViewById(R.id.total_fund);
        totalBalanceView = (TextView) findViewById(R.id.total_balance);
        canUsedView = (TextView) findViewById(R.id.can_used_money);
        canGetView = (TextView) findViewById(R.id.can_get_money);
        buyMenu = (LinearLayout) findViewById(R.id.fund_menu_mairu);
        sellMenu = (LinearLayout) findViewById(R.id.fund_menu_maichu);
        cancelMenu = (LinearLayout) findViewById(R.id.fund_menu_chedan);
        queryMenu = (LinearLayout) findViewById(R.id.fund_menu_chaxun);
        mergeMenu = (LinearLayout) findViewById(R.id.fund_menu_hebing_structured);
        splitMenu = (LinearLayout) findViewById(R.id.fund_menu_chaifen_structured);
        subscribeMenu = (LinearLayout) findViewById(R.id.fund_menu_shengou_structured);
        redeemMenu = (LinearLayout) findViewById(R.id.fund_menu_shuhui_structured);
        emptyImage = (ImageView) findViewById(R.id.img_nothing);
        fundList = (ListView) findViewById(R.id.fund_list_homepage);
        listContainer = (RelativeLayout) findViewById(R.id.rl);
        buyMenu.setOnClickListener(this);
        sellMenu.setOnClickListener(this);
        cancelMenu.setOnClickListener(this);
        queryMenu.setOnClickListener(this);
        mergeMenu.setOnClickListener(this);
        splitMenu.setOnClickListener(this);
        subscribeMenu.setOnClickListener(this);
        redeemMenu.setOnClickListener(this);

        selectedRow = -1;
        rowColors = new Vector<Integer>();

        displayRows = new Vector<String[]>(); // 显示用的
        storedRows = new Vector<String[]>(); // 存储用的

        adapter = new FundAdapter(this);
        fundList.setAdapter(adapter);

        requestBalance(); // 可用和可取
    }

    /**
     * Resets the expanded row and starts a refresh when logged in.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (TradeUtils.isLoggedIn()) {
            selectedRow = -1;
            requestBalance(); // 可用和可取
        }
    }

    /**
     * With the arrays as declared this gives codePos 3, codeNamePos 4, accountTypePos 5 and
     * accountCodePos 0.
     */
    public void initColumnIndices() {
        for (int i = 0; i < storedFieldKeys.length; i++) {
            if (storedFieldKeys[i].equals("1090")) // 基金代码
                codePos = i;
            if (storedFieldKeys[i].equals("1091")) // 基金名称
                codeNamePos = i;
            if (storedFieldKeys[i].equals("1021")) // 交易市场
                accountTypePos = i;
            if (storedFieldKeys[i].equals("1019")) // 资金账号
                accountCodePos = i;
        }
    }

    /**
     * Does nothing unless logged in. Builds packet "12902" with "1206", "1277" and "1972" empty
     * and "2315" set to "0", and sends it, showing a dialog only when showDialog is true.
     */
    public void requestFundList(boolean showDialog) {
        if (!TradeUtils.isLoggedIn())
            return;
        TradePacket tp = TradeUtils.createPacket("12902");
        tp.setField("1206", "");
        tp.setField("1277", "");
        tp.setField("1972", "");
        tp.setField("2315", "0");
        CryptoPacket[] cps = new CryptoPacket[]{new CryptoPacket(tp.getBytes())};
        registRequestListener(listRequest = new TradeRequest(cps));
        sendRequest(listRequest, showDialog);
    }

    // 分组
    public Vector<String[]> groupByKey(Vector<String[]> rows, int pos, int sumPos) {
        // Returns rows grouped by the key at pos, with groups ordered by descending sum of the
        // value at sumPos. Rows must be non-empty, sorted so equal keys are adjacent, and hold
        // numbers at sumPos. Example: A(10), A(5), B(20) gives sums A 15, B 20, so the result is
        // B, A(10), A(5). Null input returns null.
        if (rows == null)
            return null;
        groupedRows = new Vector<String[]>();
        keys = new String[rows.size()]; // 各组的键
        sumByKey = new HashMap<String, Double>(); // map里面存key，value，key就是键，value就是相应的累加结果
        keyCount = 0;
        // Walks adjacent pairs and records a new key each time the value changes; keyCount ends as
        // the number of groups minus one.
        keys[0] = rows.get(0)[pos];
        for (int i = 0; i < rows.size(); i++) { // 去累加key
            if (i < rows.size() - 1) {
                if (!rows.get(i)[pos].equals(rows.get(i + 1)[pos])) {
                    keyCount++;
                    keys[keyCount] = rows.get(i + 1)[pos];
                }
            }
        }
        // Each key's sum runs over all rows; Double.parseDouble throws on a non-numeric value.
        for (int k = 0; k < keyCount + 1; k++) {
            sum = 0;

            for (int l = 0; l < rows.size(); l++) {
                if (keys[k].equals(rows.get(l)[pos])) {
                    sum = sum + Double.parseDouble(rows.get(l)[sumPos]);
                }

            }

            // 将累加后的结果放入sumByKey这个map中
            sumByKey.put(keys[k], sum);
        }
        // 降序排序
        sortedEntries = new ArrayList(sumByKey.entrySet());
        // Descending by sum; groups with equal sums keep whatever order the HashMap entry set
        // gives.
        Collections.sort(sortedEntries,
                new Comparator<Map.Entry<String, Double>>() {
                    @Override
                    public int compare(Map.Entry<String, Double> o1,
                                       Map.Entry<String, Double> o2) {
                        return (o2.getValue()).compareTo(o1.getValue());
                    }
                }
        );

        // For each key in sum order, appends its rows in their existing order, so the flag order
        // from the earlier sort is kept inside each group.
        for (int i = 0; i < sortedEntries.size(); i++) {
            String str = sortedEntries.get(i).getKey();
            // 按累加结果降序回填数据
            for (int j = 0; j < rows.size(); j++) {
                if (!str.equals(rows.get(j)[pos]))
                    if (j != rows.size() - 1)
                        continue;
                    else
                        break;

                groupedRows.add(rows.get(j));

            }

        }
        return groupedRows;
    }

    // 找到母基金
    public Vector<String[]> getMotherFunds(Vector<String[]> rows) {
        // Keeps rows whose flag column equals "1"; the result is also stored in motherRows.
        motherRows = new Vector<String[]>();
        for (int j = 0; j < rows.size(); j++) {
            if (rows.get(j)[flagPos].equals("1")) // 标识：1-母/2-子
                motherRows.add(rows.get(j));
        }
        return motherRows;
    }

    // 找到子基金
    public Vector<String[]> getSonFunds(Vector<String[]> rows) {
        // Keeps every row whose flag is not "1", including "2", "3" and the "-" fallback; the
        // result is also stored in sonRows.
        sonRows = new Vector<String[]>();
        for (int j = 0; j < rows.size(); j++) {
            if (!rows.get(j)[flagPos].equals("1")) // 标识：1-母/2-子
                sonRows.add(rows.get(j));
        }
        return sonRows;
    }

    // 自定义一个ClickListener处理子层各个组件的点击操作
    public class RowClickListener implements View.OnClickListener {

        /**
         * Adapter position of the row this listener serves; getView updates it on every bind
         * because row views are recycled.
         */
        int position;

        public void setPosition(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            // 获取点击控件的id
            int id = v.getId();
            Bundle bundle = new Bundle();
            // Fund code and account positions found locally: 3 and 0 with storedFieldKeys as
            // declared.
            int fundCodePos = 0, accountPos = 0;
            for (int j = 0; j < storedFieldKeys.length; j++) {
                if (storedFieldKeys[j].equals("1090")) // 基金代码
                    fundCodePos = j;
                if (storedFieldKeys[j].equals("1019")) // 资金帐号
                    accountPos = j;
            }

            // Tapping the row body expands it, or collapses it when it is already expanded.
            if (id == R.id.tl_fund) {
                if (selectedRow != position)
                    selectedRow = position;
                else
                    selectedRow = -1;
            } else if (id == R.id.layout1) {
                // selectedType and selectedFlag come from the last getView of the expanded row;
                // the action buttons are visible only on that row, so they act on it.
                if (selectedType.equals("2") && selectedFlag.equals("1")) { // 申购
                    bundle.putString("scode",
                            (storedRows.get(position))[fundCodePos]);
                    bundle.putString("tag", "shengou");
                    startScreen(StructuredFundShengouOrShuhui.class,
                            bundle);
                } else if ((selectedType.equals("3") && selectedFlag
                        .equals("1"))
                        || selectedFlag.equals("2") || selectedFlag.equals("3")) {
                    bundle.putString("scode",
                            (storedRows.get(position))[fundCodePos]);
                    bundle.putInt("type", 0);
                    bundle.putBoolean("typefund", typeFund);
                    startScreen(StructuredFundCommonActivity.class, bundle);
                }
            } else if (id == R.id.layout2) {
                if (selectedType.equals("2") && selectedFlag.equals("1")) {
                    bundle.putString("scode",
                            (storedRows.get(position))[fundCodePos]);
                    bundle.putString("tag", "shuhui");
                    startScreen(StructuredFundShengouOrShuhui.class,
                            bundle);
                } else if ((selectedType.equals("3") && selectedFlag
                        .equals("1"))
                        || selectedFlag.equals("2")
                        || selectedFlag.equals("3")) {
                    bundle.putString("scode",
                            (storedRows.get(position))[fundCodePos]);
                    bundle.putString("saccount",
                            (storedRows.get(position))[accountPos]);
                    bundle.putInt("type", 1);
                    bundle.putBoolean("typefund", typeFund);
                    startScreen(StructuredFundCommonActivity.class,
                            bundle);
                }
            } else if (id == R.id.layout3) {
                // Type "2" or "3" with flag "1" opens split with mother and son lists; flag "2" or
                // "3" opens merge with son rows only. Both pass this row's mother code.
                if ((selectedType.equals("2") && selectedFlag.equals("1"))
                        || (selectedType.equals("3") && selectedFlag.equals("1"))) {
                    motherRows = new Vector<String[]>(); // 母基金
                    motherRows = getMotherFunds(storedRows);
                    Collections.sort(motherRows, codeComparator);
                    bundle.putSerializable("fundmother", motherRows);
                    sonRows = new Vector<String[]>(); // 子基金
                    sonRows = getSonFunds(storedRows);
                    Collections.sort(sonRows, codeComparator);
                    bundle.putSerializable("fundson", sonRows);
                    initColumnIndices();
                    bundle.putInt("codePos", codePos); // 基金代码在storedRows中的索引
                    bundle.putInt("codeNamePos", codeNamePos);
                    bundle.putInt("accountTypePos", accountTypePos);
                    bundle.putInt("motherCodePos", motherCodePos);
                    bundle.putInt("motherNamePos", motherNamePos); // 母基金名称
                    bundle.putInt("havePos", havePos); // 持仓在storedRows中的索引
                    bundle.putInt("accountCodePos", accountCodePos);
                    bundle.putString("scodeMother", (storedRows
                            .get(position))[motherCodePos]);
                    bundle.putString("tag", "chaifen");
                    startScreen(StructuredFundSplitOrMerge.class, bundle);
                } else if (selectedFlag.equals("2")
                        || selectedFlag.equals("3")) {
                    // 只有子基金
                    sonRows = new Vector<String[]>();
                    sonRows = getSonFunds(storedRows);
                    Collections.sort(sonRows, codeComparator);
                    bundle.putSerializable("fundson", sonRows);
                    initColumnIndices();
                    bundle.putInt("codePos", codePos);
                    bundle.putInt("codeNamePos", codeNamePos);
                    bundle.putInt("accountTypePos", accountTypePos);
                    bundle.putInt("motherCodePos", motherCodePos);
                    bundle.putInt("motherNamePos", motherNamePos);
                    bundle.putInt("havePos", havePos);
                    bundle.putInt("accountCodePos", accountCodePos);
                    bundle.putString("scodeMother", (storedRows
                            .get(position))[motherCodePos]);
                    bundle.putString("tag", "hebing");
                    startScreen(StructuredFundSplitOrMerge.class, bundle);
                }
            } else if (id == R.id.layout4) {
                // The shared stock list is cleared and holds only this fund, at index 0, before
                // the chart screen opens. Type "3" prefixes "SH" and type "2" prefixes "SZ" to the
                // code, e.g. "150018" becomes "SH150018"; any other type leaves the code empty.
                ConfigManager.getInstance().getStockList().clear();
                initColumnIndices();// 重新确定index
                String name = (storedRows.get(position))[codeNamePos];
                String code = "";
                if (selectedType.equals("3")) {
                    code = "SH"
                            + (storedRows.get(position))[codePos];
                } else if (selectedType.equals("2")) {
                    code = "SZ"
                            + (storedRows.get(position))[codePos];
                }
                StockVo vo = new StockVo(name, code, 1, false);
                ConfigManager.getInstance().addStock(vo);
                ConfigManager.getInstance().setCurrentIndex(0);
                bundle.putParcelable("stock_vo", vo);
                startScreen(StockChartScreen.class, bundle);
            }
            // Redraws so the expansion change shows. If the expanded row is the last one,
            // setSelection scrolls to it; collapsing the last row schedules the 10 ms container
            // invalidate.
            adapter.notifyDataSetChanged();
            if (selectedRow != -1
                    && selectedRow == (displayRows.size() - 1))
                fundList.setSelection(selectedRow);
            if (selectedRow == -1 // 收起最后一行时刷新列表容器
                    && position == (displayRows.size() - 1))
                refreshHandler.sendEmptyMessageDelayed(0, 10);
        }
    }

    // 适配器相关
    class FundAdapter extends BaseAdapter {

        /**
         * Stores the given context in the activity's field and creates the inflater that getView
         * uses.
         */
        public FundAdapter(Context context) {
            StructuredFundTabActivity.this.context = context;
            inflater = LayoutInflater.from(StructuredFundTabActivity.this.context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            RowClickListener mycl;

            // A new row view gets a holder and one RowClickListener, attached to the row body and
            // all four action layouts.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.fund_structure_cc_item,
                        null);
                viewHolder.table = (TableLayout) convertView.findViewById(R.id.tl_fund);
                viewHolder.col1 = (TextView) convertView.findViewById(R.id.tv_1);
                viewHolder.col2 = (TextView) convertView.findViewById(R.id.tv_2);
                viewHolder.col3 = (TextView) convertView.findViewById(R.id.tv_3);
                viewHolder.col4 = (TextView) convertView.findViewById(R.id.tv_4);
                viewHolder.col5 = (TextView) convertView.findViewById(R.id.tv_5);
                viewHolder.col6 = (TextView) convertView.findViewById(R.id.tv_6);
                viewHolder.col7 = (TextView) convertView.findViewById(R.id.tv_7);
                viewHolder.col8 = (TextView) convertView.findViewById(R.id.tv_8);
                viewHolder.menuLayout = (LinearLayout) convertView
                        .findViewById(R.id.ll_festmenufund); // 点击后展开或收起的下半部分
                viewHolder.buyLayout = (LinearLayout) convertView
                        .findViewById(R.id.layout1);
                viewHolder.buyText = (TextView) convertView.findViewById(R.id.text1);
                viewHolder.buyImage = (ImageView) convertView
                        .findViewById(R.id.image1);
                viewHolder.sellLayout = (LinearLayout) convertView
                        .findViewById(R.id.layout2);
                viewHolder.sellText = (TextView) convertView.findViewById(R.id.text2);
                viewHolder.sellImage = (ImageView) convertView
                        .findViewById(R.id.image2);
                viewHolder.splitOrMergeLayout = (LinearLayout) convertView
                        .findViewById(R.id.layout3);
                viewHolder.splitOrMergeText = (TextView) convertView
                        .findViewById(R.id.text3);
                viewHolder.splitOrMergeImage = (ImageView) convertView
                        .findViewById(R.id.image3);
                viewHolder.quoteLayout = (LinearLayout) convertView.findViewById(R.id.layout4);
                viewHolder.quoteText = (TextView) convertView.findViewById(R.id.text4);
                viewHolder.quoteImage = (ImageView) convertView.findViewById(R.id.image4);
                // 将position封装到自定义的ClickListener中来
                mycl = new RowClickListener();
                viewHolder.table.setOnClickListener(mycl);
                viewHolder.buyLayout.setOnClickListener(mycl);
                viewHolder.sellLayout.setOnClickListener(mycl);
                viewHolder.splitOrMergeLayout.setOnClickListener(mycl);
                viewHolder.quoteLayout.setOnClickListener(mycl);

                // The holder is the default tag and the listener is a keyed tag using menuLayout's
                // id as key, so a recycled view gets both back.
                convertView.setTag(viewHolder);
                convertView.setTag(viewHolder.menuLayout.getId(), mycl);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                mycl = (RowClickListener) convertView
                        .getTag(viewHolder.menuLayout.getId());
            }
            // 更新position位置
            mycl.setPosition(position);
            // Only display columns 0 to 7 are shown; columns 8 and 9 serve sorting only.
            viewHolder.col1.setText(displayRows.get(position)[0]);
            viewHolder.col2.setText(displayRows.get(position)[1]);
            viewHolder.col3.setText(displayRows.get(position)[2]);
            viewHolder.col4.setText(displayRows.get(position)[3]);
            viewHolder.col5.setText(displayRows.get(position)[4]);
            viewHolder.col6.setText(displayRows.get(position)[5]);
            viewHolder.col7.setText(displayRows.get(position)[6]);
            viewHolder.col8.setText(displayRows.get(position)[7]);

            // All eight columns use the row's single color from rowColors.
            viewHolder.col1.setTextColor(rowColors.get(position).intValue());
            viewHolder.col2.setTextColor(rowColors.get(position).intValue());
            viewHolder.col3.setTextColor(rowColors.get(position).intValue());
            viewHolder.col4.setTextColor(rowColors.get(position).intValue());
            viewHolder.col5.setTextColor(rowColors.get(position).intValue());
            viewHolder.col6.setTextColor(rowColors.get(position).intValue());
            viewHolder.col7.setTextColor(rowColors.get(position).intValue());
            viewHolder.col8.setTextColor(rowColors.get(position).intValue());

            // The menu is hidden unless this position is selectedRow.
            if (selectedRow == -1 || selectedRow != position) {
                viewHolder.menuLayout.setVisibility(View.GONE);
            } else if (selectedRow != -1 && selectedRow == position) {
                // Copies the stored row's "1021" (index 5) and "6116" (index 6) values into
                // selectedType and selectedFlag for the click listener.
                for (int i = 0; i < storedFieldKeys.length; i++) {
                    if (storedFieldKeys[i].equals("1021")) // 交易市场
                        selectedType = (storedRows.get(position))[i];
                    if (storedFieldKeys[i].equals("6116")) // 标识：1-母/2-子
                        selectedFlag = (storedRows.get(position))[i];
                }

                // Type "2" with flag "1" hides the quote button and labels the buttons subscribe,
                // redeem and split; type "3" with flag "1" shows buy, sell, split and quote; flag
                // "2" or "3" shows buy, sell, merge and quote.
                if (selectedType.equals("2") && selectedFlag.equals("1")) {
                    viewHolder.quoteLayout.setVisibility(View.GONE);
                    viewHolder.buyText.setText("申购");
                    viewHolder.buyImage.setBackgroundResource(R.drawable.fund_gou);
                    viewHolder.sellText.setText("赎回");
                    viewHolder.sellImage.setBackgroundResource(R.drawable.fund_shu);
                    viewHolder.splitOrMergeText.setText("分拆");
                    viewHolder.splitOrMergeImage.setBackgroundResource(R.drawable.fund_chai);
                } else if (selectedType.equals("3") && selectedFlag.equals("1")) {
                    viewHolder.quoteLayout.setVisibility(View.VISIBLE);
                    viewHolder.buyText.setText("买入");
                    viewHolder.buyImage.setBackgroundResource(R.drawable.wt_buy);
                    viewHolder.sellText.setText("卖出");
                    viewHolder.sellImage.setBackgroundResource(R.drawable.wt_sell);
                    viewHolder.splitOrMergeText.setText("分拆");
                    viewHolder.splitOrMergeImage.setBackgroundResource(R.drawable.fund_chai);
                    viewHolder.quoteText.setText("行情");
                    viewHolder.quoteImage.setBackgroundResource(R.drawable.wt_hq);
                } else if (selectedFlag.equals("2") || selectedFlag.equals("3")) {
                    viewHolder.quoteLayout.setVisibility(View.VISIBLE);
                    viewHolder.buyText.setText("买入");
                    viewHolder.buyImage.setBackgroundResource(R.drawable.wt_buy);
                    viewHolder.sellText.setText("卖出");
                    viewHolder.sellImage.setBackgroundResource(R.drawable.wt_sell);
                    viewHolder.splitOrMergeText.setText("合并");
                    viewHolder.splitOrMergeImage.setBackgroundResource(R.drawable.fund_he);
                    viewHolder.quoteText.setText("行情");
                    viewHolder.quoteImage.setBackgroundResource(R.drawable.wt_hq);
                }
                viewHolder.menuLayout.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Caches the row's view lookups so a recycled view needs no findViewById calls.
         */
        class ViewHolder {

            TableLayout table;
            TextView col1;
            TextView col2;
            TextView col3;
            TextView col4;
            TextView col5;
            TextView col6;
            TextView col7;
            TextView col8;
            TextView buyText;
            ImageView buyImage;
            TextView sellText;
            ImageView sellImage;
            TextView splitOrMergeText;
            ImageView splitOrMergeImage;
            TextView quoteText;
            ImageView quoteImage;
            LinearLayout menuLayout;
            LinearLayout buyLayout;
            LinearLayout sellLayout;
            LinearLayout splitOrMergeLayout;
            LinearLayout quoteLayout;

        }

        @Override
        public int getCount() {
            // Row count follows displayRows, which is empty while a list response is being parsed.
            return displayRows.size();
        }

        @Override
        public Object getItem(int position) {
            return displayRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; rows have no separate stable id.
            return position;
        }

    }


}
