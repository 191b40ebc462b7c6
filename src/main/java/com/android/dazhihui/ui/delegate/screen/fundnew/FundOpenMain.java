/*
 * Tabbed screen for picking a fund company to open an account with. init keeps the str6225 value
 * from the launching intent. setFragments creates a FundCompanyFragment2 or FundCompanyFragment
 * for each matching tab title and forwards that value to it. The search bar opens
 * FundHistorySearch. When a launched screen returns RESULT_OK, the current FundCompanyFragment2
 * reloads its companies.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class FundOpenMain extends TradeTabBaseActivity {
    private LinearLayout searchView;
    private TradeRequest companyRequest;
    private String accountInfo;

    @Override
    public void setFragments(ArrayList<Fragment> fragments) {

        // Tabs are matched by title text against string resources, so a title that matches neither
        // adds no fragment, and the order follows getTitles. Only FundCompanyFragment gets id_Mark
        // 11926 and isNeedJump true. str6225 is added to either only when non-empty.
        Resources res = getResources();
        String[] mTitle = getTitles();
        for (String title : mTitle) {
            if (title.equals(res.getString(R.string.Company_UnOpen))){
                FundCompanyFragment2 fundCompanyFragment = new FundCompanyFragment2();
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(accountInfo)) {
                    bundle.putString("str6225", accountInfo);
                }
                fundCompanyFragment.setArguments(bundle);
                fragments.add(fundCompanyFragment);
            } else if (title.equals(res.getString(R.string.Company_Open))){
                FundCompanyFragment fundCompanyFragment = new FundCompanyFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("id_Mark",11926);
                bundle.putBoolean("isNeedJump",true);
                if (!TextUtils.isEmpty(accountInfo)) {
                    bundle.putString("str6225", accountInfo);
                }
                fundCompanyFragment.setArguments(bundle);
                fragments.add(fundCompanyFragment);
            }
        }
    }

    @Override
    public int getTitlesResId() {
        return R.array.TradeFundOpenTabMenu;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The indicator mode is set before super.init. accountInfo stays null when the intent has
        // no extras and becomes "" when the key is missing.
        setIndicatorMode(0);
        super.init(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            accountInfo = bundle.getString("str6225", "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FundOpenFormNew returns RESULT_OK after a successful opening. The reload passes true and
        // runs only when the visible tab is a FundCompanyFragment2.
        if (resultCode == Activity.RESULT_OK) {
            ScreenFragment currentFragment = getCurrentFragment();
            if (currentFragment != null && currentFragment instanceof FundCompanyFragment2) {
                ((FundCompanyFragment2) currentFragment).loadCompanies(true);
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The inflated search layout becomes the custom header view. Tapping its input area opens
        // FundHistorySearch with isFuzzy and isFundOpen set to true.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.search_layout, null);
        setCustomView(layout);
        TextView searchEdit = (TextView) findViewById(R.id.et_search);
        searchView = (LinearLayout) findViewById(R.id.inputEtView);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFuzzy", true);
                bundle.putBoolean("isFundOpen", true);
                startScreen(FundHistorySearch.class, bundle);
            }
        });
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        if (response == null) {
            return;
        }
        if (request == companyRequest) {
            CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(cryptoPacket, this)) {
                TradePacket trade = TradePacket.parse(cryptoPacket.getPayload());
                if (trade.isSuccess()) {
                    if (trade.getRowCount() > 0) {
                        String name = Functions.Q(trade.getString(0, "1089"));
                        String companyId = Functions.Q(trade.getString(0, "1115"));
                        String type = Functions.Q(trade.getString(0, "1944"));
                        Bundle bundle = new Bundle();
                        bundle.putString("cid", companyId);
                        bundle.putString("cname", name);
                        bundle.putString("ctype", type);

                        if (!TextUtils.isEmpty(accountInfo)) {
                            bundle.putString("str6225", accountInfo);
                        }
                        Intent intent1 = new Intent(this,FundOpenFormNew.class);
                        intent1.putExtras(bundle);
                        startActivityForResult(intent1, 0);
                    } else {
                        showShortToast("未查到该公司信息");
                    }
                } else {
                    showShortToast(trade.getMessage());
                }
            }
        }
    }

    @Override
    public String getRightTitle() {
        return "基金开户";
    }

}
