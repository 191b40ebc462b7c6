/*
 * Builds the bond spot-trading home screen: a header, shortcut icons for object management, rules
 * and four matching functions, a list of business entries, and the available-capital amount.
 * onCreate binds the views and sets group visibility. setupMenu then fills the list and starts
 * queryAvailableCapital, whose reply comes back through handleResponse and fills
 * tv_capital_available. In default mode, tapping a list entry requires BondRecordStore to find a
 * pending record; otherwise the user is prompted to complete their own information first. The
 * isQueryCapital flag blocks a new capital query until the reply to the current one arrives.
 */
package com.android.dazhihui.ui.delegate.screen.newbond;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.newbond.clickdeal.ClickDealTabActivity;
import com.android.dazhihui.ui.delegate.screen.newbond.consultdeal.ConsultDealTabActivity;
import com.android.dazhihui.ui.delegate.screen.newbond.pricedeal.PriceDealTabActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.util.AppConfig;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.Arrays;
import java.util.List;

/**
 * 债券现券交易菜单
 * 债券现券交易首页
 */
public class NewBondMenu extends DelegateBaseActivity implements
        DzhHeader.ChildClickListener, DzhHeader.HeaderListener,
        View.OnClickListener {
    /**
     * True when a capital query may be sent. It is cleared when a query is sent and set again only
     * when handleResponse receives the reply to qryCapitalRequest.
     */
    private boolean isQueryCapital = true;
    private DzhHeader header;
    private ImageView iv_deal_object_manage;
    private ImageView iv_self_object_manage;
    private Group group_self_object;
    private Group group_deal_object;
    private Group group_rule_object;
    private ImageView iv_rule_explain;
    private ImageView iv_match_deal;
    private ImageView iv_match_cancel;
    private ImageView iv_match_captial;
    private ImageView iv_match_query;

    private TextView tv_capital_available;
    private RecyclerView recyclerView;
    private TradeRequest qryCapitalRequest = null;

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = "债券现券交易";
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean OnChildClick(View view) {
        // A header child tagged 0 closes the screen; other tags do nothing, and false is returned
        // in every case.
        if ((Integer) view.getTag() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        header.refreshLookFace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_bond_menu);
        header = findViewById(R.id.title);
        iv_deal_object_manage = findViewById(R.id.iv_deal_object_manage);
        iv_self_object_manage = findViewById(R.id.iv_self_object_manage);
        group_self_object = findViewById(R.id.group_self_object);
        group_deal_object = findViewById(R.id.group_deal_object);
        group_rule_object = findViewById(R.id.group_rule_object);
        iv_rule_explain = findViewById(R.id.iv_rule_explain);
        iv_match_deal = findViewById(R.id.iv_match_deal);
        iv_match_cancel = findViewById(R.id.iv_match_cancel);
        iv_match_captial = findViewById(R.id.iv_match_captial);
        iv_match_query = findViewById(R.id.iv_match_query);
        tv_capital_available = findViewById(R.id.tv_capital_available);
        recyclerView = findViewById(R.id.recyclerView);
        header.setup(this, this);
        iv_deal_object_manage.setOnClickListener(this);
        iv_self_object_manage.setOnClickListener(this);
        iv_rule_explain.setOnClickListener(this);
        iv_match_deal.setOnClickListener(this);
        iv_match_cancel.setOnClickListener(this);
        iv_match_captial.setOnClickListener(this);
        iv_match_query.setOnClickListener(this);
        // The own-information group appears only in BondUtils default mode, and setupMenu may
        // still hide it afterwards.
        group_self_object.setVisibility(BondUtils.isDefaultMode() ? View.VISIBLE : View.GONE);
        // For AppConfig flags 8650 and 8624 the rules group is hidden; for other flags it keeps
        // the visibility from the layout.
        if (AppConfig.getFlag() == 8650
                || AppConfig.getFlag() == 8624) {
            group_rule_object.setVisibility(View.GONE);
        }
        setupMenu();
    }

    /**
     * Business entries are read from resources only when TradeUtils.tradeType is 0. Any other type
     * gives an empty list and hides both object groups, and flag 8661 hides them as well.
     */
    private void setupMenu() {
        String[] mBusiness = new String[0];
        if (TradeUtils.tradeType == 0) {
            mBusiness = getResources().getStringArray(R.array.NewBondBusinessMenu);
        }

        if (mBusiness.length == 0) {
            group_self_object.setVisibility(View.GONE);
            group_deal_object.setVisibility(View.GONE);
        }

        if (AppConfig.getFlag() == 8661) {
            group_self_object.setVisibility(View.GONE);
            group_deal_object.setVisibility(View.GONE);
        }

        NewBondAdapter adapter = new NewBondAdapter(Arrays.asList(mBusiness));
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In default mode, if findFirstPending returns null, the tap becomes a prompt
                // whose confirm button opens MySelfEditActivity, and no business page is opened.
                if (BondUtils.isDefaultMode() && BondRecordStore.findFirstPending() == null) {
                    promptTrade("提示", "尊敬的用户，系统尚未检测到您的本方信息，请先完善本方信息。", "去完善", "取消", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            MySelfEditActivity.launch(mContext);
                        }
                    }, null, null);
                    return;
                }
                // The entry text itself decides the page, because openBusinessPage compares it
                // against resource strings.
                String name = (String) adapter.getData().get(position);
                openBusinessPage(name);
            }
        });

        // The capital query starts once the list is set up, and its result arrives later in
        // handleResponse.
        queryAvailableCapital();
    }

    /**
     * Returns early when not logged in or when a query is already in flight. Field "6098" is set
     * to "0" for flag 8627, left out for flag 8682 and set to "1" for every other flag. The
     * request is registered with the base activity so that its reply reaches handleResponse.
     */
    public void queryAvailableCapital() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        if (!isQueryCapital) {
            return;
        }
        isQueryCapital = false;
        TradePacket tradePacket = TradeUtils.createPacket("11104");
        tradePacket.putField("1028", "0");
        tradePacket.putField("1234", "1");
        if (AppConfig.getFlag() != 8682) {
            if (AppConfig.getFlag() == 8627) {
                tradePacket.putField("6098", "0");
            } else {
                tradePacket.putField("6098", "1");
            }
        }
        CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(tradePacket.toBytes())};
        qryCapitalRequest = new TradeRequest(packets);
        registRequestListener(qryCapitalRequest);
        sendRequest(qryCapitalRequest, false);
    }

    /**
     * The PPCJ and JMCJ entries, and any name that matches no resource string, open nothing. Each
     * of the other three entries starts its own tab activity.
     */
    private void openBusinessPage(String name) {
        Resources resources = getResources();
        if (name.equals(resources.getString(R.string.NewBondBusinessMenu_PPCJ))) {
            //此项不跳转
        }
        //协商成交
        else if (name.equals(resources.getString(R.string.NewBondBusinessMenu_XSCJ))) {
            ConsultDealTabActivity.launch(mContext);
        }
        //点击成交
        else if (name.equals(resources.getString(R.string.NewBondBusinessMenu_DJCJ))) {
            ClickDealTabActivity.start(mContext);
        }
        //限价成交
        else if (name.equals(resources.getString(R.string.NewBondBusinessMenu_XJCJ))) {
            PriceDealTabActivity.start(mContext);
        } else if (name.equals(resources.getString(R.string.NewBondBusinessMenu_JMCJ))) {
            //此项不跳转
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        if (response instanceof TradeResponse2) {
            // Receiving the reply re-enables querying before any check, so a failed connection or
            // an error reply still allows the next query.
            if (request == qryCapitalRequest) {
                isQueryCapital = true;
                CryptoPacket respPacket = ((TradeResponse2) response).getTradePack();
                boolean connectSuccess = CryptoPacket.checkConnected(respPacket, mContext);
                if (!connectSuccess) {
                    return;
                }
                TradePacket tradePacket = TradePacket.parse(respPacket.getPayload());
                if (!tradePacket.isSuccess()) {
                    Toast toast = Toast.makeText(mContext,
                        tradePacket.getErrorMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // The first record whose field "1415" equals "1" is used, and record 0 is used
                // when none matches. For example, with "1415" values "0", "1", "1", index 1 is
                // shown.
                int count = tradePacket.getRecordCount();
                if (count > 0) {
                    String accountType;
                    int index = 0;
                    for (int i = 0; i < count; i++) {
                        accountType = tradePacket.getField(i, "1415");
                        if (accountType != null && accountType.equals("1")) {
                            index = i;
                            break;
                        }
                    }
                    // Field "1078" goes through TradeUtils.formatValue and then
                    // DataUtils.formatAmountOr with "0" as the fallback. With zero records the
                    // text is left as it was.
                    tv_capital_available.setText(DataUtils.formatAmountOr(TradeUtils.formatValue("1078", tradePacket.getField(index, "1078")), "0"));
                }
            }
        }
    }

    /**
     * The four matching shortcuts all start TradeCommonStock and differ only in the "type" extra:
     * deal 0, cancel 2, capital 3, query 4.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_deal_object_manage) {
            DealObjectEditActivity.start(mContext);
        } else if (v.getId() == R.id.iv_self_object_manage) {
            MySelfEditActivity.launch(mContext);
        } else if (v.getId() == R.id.iv_rule_explain) {
            //债券规则说明
            StockNavigator.openWebPage(this, "http://rules.example:8416/index.html#/home", "");
        } else if (v.getId() == R.id.iv_match_deal) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            TradeCommonStock.start(mContext, bundle);
        } else if (v.getId() == R.id.iv_match_cancel) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            TradeCommonStock.start(mContext, bundle);
        } else if (v.getId() == R.id.iv_match_captial) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 3);
            TradeCommonStock.start(mContext, bundle);
        } else if (v.getId() == R.id.iv_match_query) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 4);
            TradeCommonStock.start(mContext, bundle);
        }
    }

    /**
     * Shows each entry name in tv_content and the text TradeUtils.getIntroduction returns for that
     * name in tv_introduce.
     */
    static class NewBondAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public NewBondAdapter(List<String> data) {
            super(R.layout.item_new_bond_menu, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String name) {
            String introduce = TradeUtils.getIntroduction(getContext(), name);
            helper.setText(R.id.tv_content, name)
                    .setText(R.id.tv_introduce, introduce);
        }
    }
}
