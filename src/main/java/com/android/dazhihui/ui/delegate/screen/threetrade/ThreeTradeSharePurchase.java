/*
 * Hosts a set of tab pages under a top panel that shows a funds figure and three shortcut entries.
 * Each onResume sends a funds request (function 11104). handleResponse recognises that answer by
 * reference, picks one row and shows its 1078 value, shortened by formatAmount. setFragments
 * builds one fragment per menu title: StockTransferFragment gets type 4097 or 4098, and
 * PurchaseQueryFragment gets type 0. fundsText must be set by initViews before a funds answer
 * arrives, because handleResponse writes into it.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

//三板申购
public class ThreeTradeSharePurchase extends TradeTabBaseActivity implements View.OnClickListener {

    private LinearLayout oneKeyPurchaseLayout;
    private LinearLayout manualPurchaseLayout;
    private LinearLayout mustReadLayout;
    /**
     * Newest funds request. Answers to anything else, including earlier funds requests, fail the
     * reference test in handleResponse.
     */
    private TradeRequest fundsRequest;
    /**
     * Shows "--" until a funds answer with at least one row arrives.
     */
    private TextView fundsText;

    private void initTabs() {
        // When not logged in, no request is sent and fundsText keeps its current text.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket tPacket = TradeUtils.createPacket("11104");
        tPacket.put("1028", "0");
        CryptoPacket[] cPackets = {new CryptoPacket(tPacket.getData())};
        this.fundsRequest = new TradeRequest(cPackets);
        // Registered before sending so that the answer comes back into handleResponse.
        registRequestListener(this.fundsRequest);
        sendRequest(this.fundsRequest, true);
    }

    @Override
    public String getRightTitle() {
        return getString(R.string.ThreeTradeMenu_XGSGXJ);
    }

    @Override
    public int getTitlesResId() {
        return R.array.ThreeTradeSharePurchaseMenu;
    }

    @Override
    public void setFragments(ArrayList<Fragment> fragments) {
        Resources res = getResources();
        Fragment fragment;
        Bundle bundle;
        for (String title : this.getTitles()) {
            // Titles that match none of the three strings get no fragment, so the list can be
            // shorter than the title array.
            if (title.equals(res.getString(R.string.ThreeTradeSharePurchaseMenu_SG))) {
                fragment = new StockTransferFragment();
                bundle = new Bundle();
                bundle.putInt("type", 4097);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            } else if (title.equals(res.getString(R.string.ThreeTradeSharePurchaseMenu_XJ))) {
                fragment = new StockTransferFragment();
                bundle = new Bundle();
                bundle.putInt("type", 4098);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            } else if (title.equals(res.getString(R.string.ThreeTradeSharePurchaseMenu_CX))) {
                fragment = new PurchaseQueryFragment();
                bundle = new Bundle();
                // Type 0 is the only value for which PurchaseQueryFragment loads its menu array.
                bundle.putInt("type", 0);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // super runs first, so base-class handling happens for every response, including ones this
        // class ignores.
        super.handleResponse(request, response);
        CryptoPacket cPacket = ((TradeResponse2) response).getTradePack();
        if (CryptoPacket.checkConnected(cPacket, this)) {
            TradePacket tPacket = TradePacket.parse(cPacket.getPayload());
            if (request == this.fundsRequest) {
                // An answer with no rows leaves the displayed funds unchanged.
                if (tPacket.getRowCount() > 0) {
                    // Takes the first row whose 1415 is "1", otherwise row 0. With values "0",
                    // "1", "1", row 1 is chosen; with no "1" at all, row 0 is used.
                    int selectedIdx = 0;
                    for (int i = 0; i < tPacket.getRowCount(); i++) {
                        String isMain = tPacket.getString(i, "1415");
                        if (isMain != null && isMain.equals("1")) {
                            selectedIdx = i;
                            break;
                        }
                    }
                    String assetsBalance = tPacket.getString(selectedIdx, "1078");
                    // An empty value shows "--", not an empty label.
                    fundsText.setText(TextUtils.isEmpty(assetsBalance) ? "--" : formatAmount(assetsBalance));
                }
            }

        }
    }

    private String formatAmount(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return "";
        }
        BigDecimal decimal;
        try {
            decimal = new BigDecimal(amount);
        } catch (NumberFormatException e) {
            // Text that BigDecimal cannot parse is shown unchanged.
            return amount;
        }
        // Only values of one million or more in absolute size are shortened. "12345678.9" divided
        // by 10000 and cut to 2 places gives 1234.56, shown as "1234.56万". "999999.99" is returned
        // as is.
        if (decimal.abs().compareTo(new BigDecimal("1000000")) >= 0) { //超过百万
            decimal = decimal.divide(new BigDecimal("10000"), 2, BigDecimal.ROUND_DOWN);
            DecimalFormat df = new DecimalFormat();
            df.applyPattern("#.##");
            amount = df.format(decimal.doubleValue()) + "万";
        }

        return amount;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llOneKeyPurchase) {
            // Each of the three panel entries opens its own screen. The third opens a browser page
            // through the nexturl argument.
            startScreen(ThreeTradeIPOBatchPurchase.class);
        } else if (v.getId() == R.id.llManualPurchase) {
            startScreen(ThreeTradeIPOPurchase.class);
        } else if (v.getId() == R.id.llMustRead) {
            Bundle bundle = new Bundle();
            bundle.putString("nexturl", "http://static.example/news/20200318/13.shtml");
            startScreen(BrowserActivity.class, bundle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for funds again on every resume, so the figure is refreshed when the user returns
        // to this screen.
        initTabs();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The top panel is inflated with no parent and installed as the custom view. The click
        // targets and the funds label are looked up inside it.
        View topView = LayoutInflater.from(this).inflate(R.layout.three_trade_share_purchase_top_layout, null);
        setCustomView(topView);
        findViewById(R.id.divide_line1).setVisibility(View.GONE);

        fundsText = (TextView) topView.findViewById(R.id.tvFunds);
        fundsText.setText("--");

        oneKeyPurchaseLayout = (LinearLayout) topView.findViewById(R.id.llOneKeyPurchase);
        manualPurchaseLayout = (LinearLayout) topView.findViewById(R.id.llManualPurchase);
        mustReadLayout = (LinearLayout) topView.findViewById(R.id.llMustRead);

        oneKeyPurchaseLayout.setOnClickListener(this);
        manualPurchaseLayout.setOnClickListener(this);
        mustReadLayout.setOnClickListener(this);

        // The one-key entry is made visible only when this resource is true; otherwise its
        // visibility is left as the layout sets it.
        if (getResources().getBoolean(R.bool.SUPPORT_THREEMARKET_NEWSTOCK_BATCH_ENTRUST)) {// 支持新股批量委托
            oneKeyPurchaseLayout.setVisibility(View.VISIBLE);
        }
    }
}
