/*
 * Builds the trading home screen for one Hong Kong connect market, chosen by the "sh_sz_type"
 * extra. init lays out one list per menu group, wires the four trade buttons and sends a capital
 * query. handleResponse tells replies apart by comparing the request object with capitalRequest or
 * riskTipRequest: capital rows fill capitalView, and the open-check reply either shows a risk
 * dialog or goes on to GgtEntrust. Menu taps reach handleMenuItem through the row's visible text.
 * onResume re-queries capital on every resume except the first one after init.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.BackgroundTimer;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.ui.delegate.domain.GGTOpenDialogTip;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtAuthorityActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtEntrust;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtQuiryActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTabFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.ggt.GhGgtAuthorityActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock2;
import com.android.dazhihui.ui.delegate.view.GgtCapitalView;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;

public class GgtTradeMain extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /**
     * Read from the "sh_sz_type" extra and stays 0 without extras; 1 switches the menu labels to
     * the SZ_AND_HK strings and the capital function to "12994", while any other value keeps the
     * SH labels and "12666".
     */
    private int shSzType;
    /**
     * Header title from the "title" extra, defaulting to TradeMenu_GgtTrade; it stays null when
     * the activity has no extras at all.
     */
    private String title;

    /**
     * These four arrays run in parallel, with index i being the i-th entry of GgtTradeMenuMainIds.
     */
    private MenuAdapter[] menuAdapters;
    private NoScrollListView[] menuListViews;
    private LinearLayout listContainer;
    private LayoutParams[] itemLayoutParams;
    private String[][] menuItemTexts;

    private DzhHeader header;
    private LinearLayout buyButton, sellButton, cancelButton, holdButton;
    private GgtCapitalView capitalView;
    /**
     * Set at the end of init so the onResume that follows creation does not send a second capital
     * query; every onResume clears it.
     */
    private boolean skipNextResume;
    private LayoutInflater inflater;
    /**
     * Each send replaces this reference, and handleResponse matches by identity, so a reply to an
     * older request object falls into neither branch.
     */
    private TradeRequest capitalRequest = null;
    private TradeRequest riskTipRequest;

    /**
     * Depends on capitalView and the four button fields that init assigns first. All four buttons
     * open TradeCommonStock2 with the same sh_sz_type and differ only in "type": buyButton 0,
     * sellButton 1, cancelButton 2, holdButton 3.
     */
    private void bindClickListeners() {
        capitalView.setCapitalViewClickListener(new GgtCapitalView.CapitalViewClickListener() {
            @Override
            public void onCapitalViewClick(int id) {
                // Only the imgYzzz id reacts; capitalView clicks with other ids are ignored.
                if (id == R.id.imgYzzz) {
                    startActivity(TransferMenuNew.class);
                }
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putInt("sh_sz_type", shSzType);
                startScreen(TradeCommonStock2.class, bundle);
            }
        });

        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putInt("sh_sz_type", shSzType);
                startScreen(TradeCommonStock2.class, bundle);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                bundle.putInt("sh_sz_type", shSzType);
                startScreen(TradeCommonStock2.class, bundle);
            }
        });

        holdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 3);
                bundle.putInt("sh_sz_type", shSzType);
                startScreen(TradeCommonStock2.class, bundle);
            }
        });
    }

    /**
     * Sends packet "12876" with the market type and "2315" set to "3"; its bytes are wrapped in a
     * single CryptoPacket.
     */
    private void requestOpenCheck() {
        TradePacket request = TradeUtils.createPacket("12876");
        request.setInt("6738", shSzType);
        request.setString("2315", "3");
        CryptoPacket[] params = new CryptoPacket[1];
        params[0] = new CryptoPacket(request.getBytes());

        riskTipRequest = new TradeRequest(params);
        // The listener is registered before the send, so the reply reaches handleResponse and
        // matches riskTipRequest.
        registRequestListener(riskTipRequest);
        sendRequest(riskTipRequest, true);
    }

    @Override
    public boolean OnChildClick(View view) {
        boolean canSwitch = false;
        // The header's child views carry Integer tags; only tag 0 closes the screen, and the
        // method always returns false.
        int id = (Integer) view.getTag();
        if (id == 0) {
            finish();// 返回
        }
        return canSwitch;
    }

    @Override
    protected void changeLookFace(LookFace style) {
        super.changeLookFace(style);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig title) {
        title.style = 40;
        title.title = this.title;
        title.listener = this;
    }

    @Override
    public void getTitle(final DzhHeader header) {
        // The kept reference is what changeLookFace refreshes.
        this.header = header;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // The cast assumes every reply registered here is a TradeResponse2, which holds for the
        // two TradeRequests this class sends.
        TradeResponse2 response2 = (TradeResponse2) response;
        CryptoPacket tradePack = response2.getTradePack();
        // When checkConnected fails, neither branch runs and the reply is dropped.
        if (CryptoPacket.checkConnected(tradePack, this)) {
            if (request == capitalRequest) {
                TradePacket result = TradePacket.parse(tradePack.getPayload());
                if (result.isOk()) {
                    int nCount = result.getRowCount();
                    if (nCount > 0) {
                        // Row 0 is the fallback. The loop picks the first row whose "1415" is "1":
                        // with values "0", "1", "1", nIndex becomes 1.
                        int nIndex = 0;
                        for (int i = 0; i < nCount; i++) {
                            String data = result.getString(i, "1415");
                            if (data != null && data.equals("1")) { // 优先取 1415 为 1 的记录
                                nIndex = i;
                                break;
                            }
                        }
                        capitalView.setData(result, nIndex);
                    } else {
                        // An OK reply with zero rows still prompts rather than clearing the view.
                        promptTrade("没有资金显示");
                    }
                } else {
                    promptTrade(result.getMessage());
                }
            } else if (request == riskTipRequest) {
                TradePacket result = TradePacket.parse(tradePack.getPayload());
                if (result.isOk()) {
                    // The stored RISK_TIP preference is copied into GgtTradeMenu.riskTip on each
                    // OK open-check reply, whether or not a dialog follows.
                    String risktip = AppPreferences.getInstance(this).getString("RISK_TIP");
                    GgtTradeMenu.riskTip = risktip;
                    boolean needRiskTip = false;
                    String needRisk = result.getString(0, "6069");
                    needRisk = Functions.nonNull(needRisk);
                    String time = result.getString(0, "6202");
                    time = Functions.nonNull(time);
                    // Row 0's "6202" value becomes GgtTradeMenu.accountCode, which startOpen's
                    // account parts are derived from below, together with selectedIndex.
                    GgtTradeMenu.accountCode = time;
                    // Only the exact value "1" in "6069" triggers the dialog; any other value,
                    // including a missing one, goes straight to startOpen.
                    if (needRisk.equals("1")) {
                        needRiskTip = true;
                    } else {
                        needRiskTip = false;
                    }
                    if (needRiskTip) {
                        GGTOpenDialogTip.DialogInfo info;
                        // Market 1 looks the dialog up under "12876", every other market under
                        // "12876HGT"; when getDialogInfo returns null, nothing is shown and
                        // GgtEntrust is not opened.
                        if (shSzType == 1) {
                            info = GGTOpenDialogTip.Util.getDialogInfo(risktip, "12876", "6069", needRisk);
                        } else {
                            info = GGTOpenDialogTip.Util.getDialogInfo(risktip, "12876HGT", "6069", needRisk);
                        }
                        if (info != null) {
                            promptTrade("信息提示", info.msg, info.lbtn, null, null, null, null);
                        }
                    } else {
                        startOpen(TradeUtils.getAccountParts(GgtTradeMenu.accountCode, GgtTradeMenu.selectedIndex), shSzType);
                    }
                } else {
                    // An open-check failure shows a short toast, while a capital failure goes
                    // through promptTrade.
                    showShortToast(result.getMessage());
                }
            }
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The order matters here. The layout must be set before any findViewById, and the buttons
        // and capitalView must be assigned before bindClickListeners. skipNextResume is set last
        // so that the following onResume does not query again.
        setContentView(R.layout.ggt_menu_main);
        inflater = LayoutInflater.from(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shSzType = bundle.getInt("sh_sz_type");
            title = bundle.getString("title", getString(R.string.TradeMenu_GgtTrade));
        }

        header = (DzhHeader) findViewById(R.id.addTitle);
        header.setup(this, this);
        listContainer = (LinearLayout) findViewById(R.id.ll_listview);
        // Each entry names another string-array resource, looked up by getIdentifier, and each one
        // becomes its own list.
        String[] ids = getResources().getStringArray(R.array.GgtTradeMenuMainIds);
        menuListViews = new NoScrollListView[ids.length];
        menuItemTexts = new String[ids.length][];
        menuAdapters = new MenuAdapter[ids.length];
        itemLayoutParams = new LayoutParams[ids.length];
        for (int i = 0; i < ids.length; i++) {
            menuItemTexts[i] = getResources().getStringArray(getResources().getIdentifier(ids[i], "array", getPackageName()));
            if (shSzType == 1) {
                // 深港通时把沪港通开通和权限的菜单名换成深港通的
                for (int j = 0; j < menuItemTexts[i].length; j++) {
                    if (getResources().getString(R.string.SH_AND_HK_OPEN).equals(menuItemTexts[i][j])) {
                        menuItemTexts[i][j] = getResources().getString(R.string.SZ_AND_HK_OPEN);
                        break;
                    }
                    if (getResources().getString(R.string.SH_AND_HK_ATHORITY).equals(menuItemTexts[i][j])) {
                        menuItemTexts[i][j] = getResources().getString(R.string.SZ_AND_HK_ATHORITY);
                        break;
                    }
                }
            }
            menuAdapters[i] = new MenuAdapter();
            menuAdapters[i].setItems(menuItemTexts[i]);
            menuListViews[i] = new NoScrollListView(this);
            menuListViews[i].setAdapter(menuAdapters[i]);
            menuListViews[i].setBackgroundColor(Color.WHITE);
            menuListViews[i].setDivider(getResources().getDrawable(R.color.margin_main_menu_divider));
            menuListViews[i].setDividerHeight((int) getResources().getDimension(R.dimen.dip1));
            menuListViews[i].setPadding((int) getResources().getDimension(R.dimen.dip15), 0, 0, 0);
            itemLayoutParams[i] = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Every group after the first gets a dip10 top margin, which spaces the lists apart.
            if (i != 0) {
                itemLayoutParams[i].setMargins(0, (int) getResources().getDimension(R.dimen.dip10), 0, 0);
            }
            listContainer.addView(menuListViews[i], itemLayoutParams[i]);
            // Every list gets its own listener, but all of them route through handleMenuItem.
            menuListViews[i].setOnItemClickListener(new ItemClickListener());
        }

        buyButton = (LinearLayout) findViewById(R.id.ll_buy);
        sellButton = (LinearLayout) findViewById(R.id.ll_sell);
        cancelButton = (LinearLayout) findViewById(R.id.ll_cancel);
        holdButton = (LinearLayout) findViewById(R.id.ll_hold);
        capitalView = (GgtCapitalView) findViewById(R.id.capitalView);
        capitalView.setMode(shSzType);
        requestCapital();
        bindClickListeners();
        skipNextResume = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh needs three things: it is not the first resume, the app is not in the
        // background, and the user is logged in. capitalView is reset before the new query is
        // sent.
        if (!skipNextResume && !BackgroundTimer.getInstance(this).isInBackground() && TradeUtils.isLoggedIn()) {
            capitalView.reset();
            requestCapital();
        }
        // Cleared unconditionally, so only the one resume right after init is skipped.
        skipNextResume = false;
    }

    public void requestCapital() {
        // When not logged in it returns without sending, and capitalRequest keeps its previous
        // value.
        if (!TradeUtils.isLoggedIn())
            return;
        String funcId = shSzType == 1 ? "12994" : "12666";
        TradePacket t = TradeUtils.createPacket(funcId);
        // 资金查询
        t.setString("1028", "0");
        t.setString("2315", "3");
        CryptoPacket[] trade = new CryptoPacket[1];
        trade[0] = new CryptoPacket(t.getBytes());
        capitalRequest = new TradeRequest(trade);
        registRequestListener(capitalRequest);
        sendRequest(capitalRequest, true);
    }

    /**
     * Matches the tapped text against resource strings, so a label must equal its resource
     * exactly, and text that matches nothing does nothing. The deal and entrust queries open the
     * same GgtTabFragmentActivity and differ only by the name_Mark text passed in.
     */
    private void handleMenuItem(String itemTitle) {
        Resources res = getResources();
        // 标的物
        if (itemTitle.equals(res.getString(R.string.SH_AND_HK_SUBJECT))) {
            Bundle bundle = new Bundle();
            // GgtQuiryActivity receives id_Mark 12778 and mark_type 1 here, and the delivery-order
            // branch passes 12676 the same way.
            bundle.putInt("id_Mark", 12778);
            bundle.putInt("mark_type", 1);
            bundle.putInt("sh_sz_type", shSzType);
            bundle.putString("name_Mark", "标的");
            startScreen(GgtQuiryActivity.class, bundle);
            // 成交查询
        } else if (itemTitle.equals(res.getString(R.string.SH_AND_HK_DEAL_QUERY))) {
            Bundle bundle = new Bundle();
            bundle.putString("name_Mark", itemTitle);
            bundle.putInt("sh_sz_type", shSzType);
            startScreen(GgtTabFragmentActivity.class, bundle);
            // 委托查询
        } else if (itemTitle.equals(res.getString(R.string.SH_AND_HK_ENTRUST_QUERY))) {
            Bundle bundle = new Bundle();
            bundle.putString("name_Mark", itemTitle);
            bundle.putInt("sh_sz_type", shSzType);
            startScreen(GgtTabFragmentActivity.class, bundle);
            // 交割单查询
        } else if (itemTitle.equals(res.getString(R.string.SH_AND_HK_DELIVERY_ORDER))) {
            Bundle bundle = new Bundle();
            bundle.putInt("id_Mark", 12676);

            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", res.getString(R.string.SH_AND_HK_DELIVERY_ORDER));
            bundle.putInt("sh_sz_type", shSzType);
            startScreen(GgtQuiryActivity.class, bundle);
            // 公司行为申报
        } else if (itemTitle.equals(res.getString(R.string.SH_AND_HK_BEHAVIOR_DECLARE_NEW))) {
            Bundle bundle = new Bundle();
            bundle.putInt("sh_sz_type", shSzType);
            startScreen(CompanyDeclareMenu.class, bundle);
            // 投票
        } else if (itemTitle.equals(res.getString(R.string.SH_AND_HK_VOTE_NEW))) {
            Bundle bundle = new Bundle();
            bundle.putInt("sh_sz_type", shSzType);
            startScreen(VoteDeclareMenu.class, bundle);
            // 开通
        } else if (itemTitle.equals(res.getString(R.string.SH_AND_HK_OPEN)) || itemTitle.equals(res.getString(R.string.SZ_AND_HK_OPEN))) {
            // Flag 8621 clears only hasPendingQueryAlt; any other flag clears hasPendingQuery and
            // resets selectedIndex to 0, which the open-check reply later uses to pick the
            // account. Both paths then send the open check.
            if (AppConfig.getFlag() == 8621) {
                GgtTradeMenu.hasPendingQueryAlt = false;
            } else {
                GgtTradeMenu.hasPendingQuery = false;
                GgtTradeMenu.selectedIndex = 0;
            }

            requestOpenCheck();
        } else if (itemTitle.equals(res.getString(R.string.SH_AND_HK_ATHORITY)) || itemTitle.equals(res.getString(R.string.SZ_AND_HK_ATHORITY))) {
            // Flags 8659, 8664 and 8650 open GhGgtAuthorityActivity; every other flag opens
            // GgtAuthorityActivity. Both receive the market type.
            if (AppConfig.getFlag() == 8659 || AppConfig.getFlag() == 8664 || AppConfig.getFlag() == 8650) {
                GhGgtAuthorityActivity.start(this, shSzType);
            } else {
                GgtAuthorityActivity.start(this, shSzType);
            }
        }
    }

    /** 已开通：以选中的股东账号进入港股通买入。 */
    private void startOpen(String[] account, int shSzType) {
        Bundle bundle = new Bundle();
        bundle.putInt("sh_sz_type", shSzType);
        // account[1] is passed only when the array has at least two elements; otherwise GgtEntrust
        // starts without "saccount".
        if (account != null && account.length > 1) {
            bundle.putString("saccount", account[1]);
        }
        startScreen(GgtEntrust.class, bundle);
    }

    /**
     * Holds the row's TextView through setTag, so a recycled row view is not searched again.
     */
    class ItemHolder {
        TextView label;
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Routing goes by the row's displayed text from R.id.tv, not by position, so the
            // renamed SZ labels reach the SZ branches of handleMenuItem.
            TextView item = (TextView) view.findViewById(R.id.tv);
            String itemtitle = item.getText().toString();
            handleMenuItem(itemtitle);
        }
    }

    /**
     * getCount reads items directly, so setItems must run before the adapter is attached; init
     * calls it first.
     */
    class MenuAdapter extends BaseAdapter {
        public String[] items;

        public void setItems(String[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            if (convertView == null) {
                // A new row is inflated only when no convertView can be recycled; recycled rows
                // reuse the holder stored in their tag.
                convertView = inflater.inflate(R.layout.margin_main_listitem_layout_test, null);
                holder = new ItemHolder();
                holder.label = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.label.setText(items[position]);
            return convertView;
        }

    }

}
