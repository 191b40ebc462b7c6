/*
 * Shows one fund's quote screen. init reads a code, a name, four title values and a currency flag
 * from the launching intent, then wires the header, fund title, menu and detail control. It then
 * places MinuteChartFragment in the fund_frame container with those same extras. Header clicks
 * close the screen, reload the hosted fragment or open stock search, and the chart reports back
 * through onDataChanged, which fills or hides the detail control. switchFund steps through the
 * stock list held by ConfigManager, relaunches this screen with the chosen entry and finishes the
 * current one.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.ui.model.stock.adapter.MinuteTitleGridAdpter;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.FundTitle;
import com.android.dazhihui.ui.widget.FundLineView;
import com.android.dazhihui.ui.widget.MenuItemView;
import com.android.dazhihui.ui.widget.MinuteDetailCtrl;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class FundScreen extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener, FundLineView.OnDataChangeListener {
    /**
     * Drawable ids for the header pop menu, paired by position with the stock_popwin_array_fund
     * strings when trading is enabled.
     */
    public static final int[] popMenuIds = new int[]{R.drawable.popmenu_buy, R.drawable.popmenu_sell};
    private DzhHeader mainHeader;
    private FundTitle fundTitle;
    private MenuItemView menuItem;
    private BaseFragment fragment;
    private View deliverView1, deliverView2;
    String stockName;
    String stockCode;
    private String[] fundValues;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * True for a currency fund: it selects detail type 2 instead of 1, menu type 14 and currency
     * mode on the title, and it is passed on when switchFund relaunches the screen.
     */
    boolean isCurrency;
    private MinuteDetailCtrl detailCtrl;
    private DzhHeader dzhHeader;

    /**
     * Builds clz through its no-argument constructor, gives it the bundle and the header, then
     * replaces whatever fragment sits in fund_frame. The class must also implement
     * DzhHeader.ChildClickListener, because that cast is not guarded. Instantiation failures are
     * only printed and leave the previous fragment in place.
     */
    final void showFragment(Class<? extends BaseFragment> clz, Bundle bundle) {
        try {
            fragment = clz.newInstance();
            fragment.setArguments(bundle);
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            BaseFragment oldFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fund_frame);
            ((DzhHeader.ChildClickListener) fragment).getTitle(this.dzhHeader);
            trans.replace(R.id.fund_frame, fragment);
            // commitAllowingStateLoss lets the swap run even after state has been saved, at the
            // cost that the change may not survive a restore.
            trans.commitAllowingStateLoss();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Both branches start cls from the given activity; when extras are present, they are copied
     * into the intent first.
     */
    public void startScreen(Activity activity, Class<?> cls, Bundle extras) {
        Intent intent = new Intent();
        if (extras == null) {
            intent.setClass(activity, cls);
            activity.startActivity(intent);
            return;
        }
        intent.putExtras(extras);
        intent.setClass(activity, cls);
        activity.startActivity(intent);
    }

    /**
     * Picks the header style by whether trading is enabled and sets the title from fields filled
     * by init, so it must run after init. stockName must not be null, because trim is called on
     * it.
     */
    @Override
    public void createTitleObj(Context ctx, DzhHeader.TitleConfig headerConfig) {
        // with trading enabled the header offers the buy/sell pop menu
        if (AppConfig.getInstance().isTradeEnabled()) {
            headerConfig.style = 8744;
            headerConfig.popupAdapter = new MinuteTitleGridAdpter(ctx, null, popMenuIds, ctx.getResources().getStringArray(R.array.stock_popwin_array_fund));
            headerConfig.moreImage = ctx.getResources().getDrawable(R.drawable.icon_xiadan);
            this.mainHeader.setRightText("查询");
            this.mainHeader.setMoreText("下单");
            headerConfig.popupItemClickListener = this.itemClickListener;
        } else {
            headerConfig.style = 8232;
        }
        // A blank name such as "  " gives the code alone as the title; otherwise the name and the
        // code appear on two lines.
        if (this.stockName.trim().equals("")) {
            headerConfig.title = this.stockCode;
            return;
        }
        headerConfig.title = this.stockName + "\n" + this.stockCode;
    }

    /**
     * The intent must carry extras, since a null bundle throws at the first getString.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        this.stockCode = bundle.getString("code");
        this.stockName = bundle.getString("name");
        this.fundValues = bundle.getStringArray("values");
        this.isCurrency = bundle.getBoolean("is_currency");
        setContentView(R.layout.fund_layout);
        this.mainHeader = (DzhHeader) findViewById(R.id.fund_header);
        this.fundTitle = (FundTitle) findViewById(R.id.fund_title);
        this.menuItem = (MenuItemView) findViewById(R.id.fund_menu);
        this.deliverView1 = findViewById(R.id.deliver1);
        this.deliverView2 = findViewById(R.id.deliver2);
        this.detailCtrl = (MinuteDetailCtrl) findViewById(R.id.funddetail);
        this.detailCtrl.setBackgroundResource(R.drawable.menu_main_bg1);
        if (this.isCurrency) {
            this.detailCtrl.setType(2);
            this.fundTitle.setCurrency(true);
        } else {
            this.detailCtrl.setType(1);
        }
        // itemClickListener has to be set before createTitleObj runs, because that method copies
        // this reference into the header config.
        this.itemClickListener = new FundPopMenuItemClickListener(this);
        this.mainHeader.setup(this, this);
        if (this.isCurrency) {
            this.menuItem.setType(14);
        }
        this.dzhHeader.setOnHeaderButtonClickListener(this);
        this.fundTitle.setFundData(this.fundValues);
        this.fundTitle.setCallback(new FundTitleCallback(this));
        this.menuItem.setOnChangeListener(new FundMenuChangeListener(this));
        // The chart fragment receives the full intent bundle, including code and name, as its
        // arguments.
        showFragment(MinuteChartFragment.class, bundle);
    }

    /**
     * The null checks cover views that do not exist yet when a theme arrives early. A null theme
     * changes nothing beyond the superclass call.
     */
    @Override
    protected void changeLookFace(LookFace theme) {
        super.changeLookFace(theme);
        if (theme != null) {
            if (this.dzhHeader != null) {
                this.dzhHeader.refreshLookFace();
            }
            if (this.fundTitle != null) {
                this.fundTitle.refreshTheme();
            }
            if (this.menuItem != null) {
                this.menuItem.refreshTheme();
            }
            if (this.detailCtrl != null) {
                this.detailCtrl.refreshTheme();
            }
            switch (theme) {
                case WHITE:
                    // The divider views show only in the white theme.
                    this.deliverView1.setVisibility(View.VISIBLE);
                    this.deliverView2.setVisibility(View.VISIBLE);
                    return;
                case BLACK:
                    this.deliverView1.setVisibility(View.GONE);
                    this.deliverView2.setVisibility(View.GONE);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Stores the header handed over by the header widget. init and changeLookFace use this
     * reference rather than mainHeader.
     */
    @Override
    public void getTitle(DzhHeader header) {
        this.dzhHeader = header;
    }

    /**
     * A null compares list hides the detail control. Otherwise the control gets both lists and
     * postInvalidate schedules the redraw on the UI thread.
     */
    @Override
    public void onDataChanged(ArrayList<String> compares, ArrayList<Integer> closing) {
        if (compares != null) {
            this.detailCtrl.setData(compares, closing);
            this.detailCtrl.setVisibility(View.VISIBLE);
            this.detailCtrl.postInvalidate();
            return;
        }
        this.detailCtrl.setVisibility(View.GONE);
    }

    /**
     * The clicked view's tag must be an Integer: 0 closes the screen, 2 reloads the hosted
     * fragment's data and 3 opens stock search, while other values do nothing. The method returns
     * true in every case, which marks the click as handled.
     */
    @Override
    public boolean OnChildClick(View v) {
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                break;
            case 2:
                if (this.fragment != null) {
                    this.fragment.onLoadData();
                    break;
                }
                break;
            case 3:
                startActivity(new Intent(this, SearchStockScreen.class));
                break;
        }
        return true;
    }

    /**
     * Type 0 moves to the next entry of the shared stock vector and any other type to the previous
     * one, then restarts this screen with that entry. Nothing happens when the vector is null or
     * empty.
     */
    public void switchFund(int type) {
        ConfigManager center = ConfigManager.getInstance();
        Vector items = center.getStockVector();
        if (items != null && items.size() != 0) {
            // 0 moves to the next entry, anything else to the previous one, wrapping around
            if (type == 0) {
                center.setCurrentIndex((center.getCurrentIndex() + 1) % items.size());
            } else {
                // Adding the size before subtracting keeps the index non-negative. With 5 entries
                // at index 0, (0 + 5 - 1) % 5 gives 4; moving forward from index 4 gives (4 + 1) %
                // 5 = 0.
                center.setCurrentIndex(((center.getCurrentIndex() + items.size()) - 1) % items.size());
            }
            // Each entry is a String array with the name first and the code last, and its elements
            // 1 to 4 become the title values. An entry therefore needs at least five elements or
            // arraycopy throws. For {name, a, b, c, d, code}, the values are a, b, c, d.
            String[] stockData = (String[]) items.elementAt(center.getCurrentIndex());
            String code = stockData[stockData.length - 1];
            String name = stockData[0];
            String[] values = new String[4];
            Arrays.fill(values, "");
            System.arraycopy(stockData, 1, values, 0, values.length);
            Bundle b = new Bundle();
            b.putString("code", code);
            b.putString("name", name);
            b.putStringArray("values", values);
            b.putBoolean("is_currency", this.isCurrency);
            openScreenWithData(FundScreen.class, b);
            finish();
        }
    }

    public void openScreen(Class<?> cls) {
        startScreen(this, cls, null);
    }

    public void openScreenWithData(Class<?> cls, Bundle extras) {
        startScreen(this, cls, extras);
    }

    /**
     * Back closes the screen and search opens stock search; other keys only reach the final
     * return.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning false still lets the system
            // handle the key afterwards.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            case KeyEvent.KEYCODE_SEARCH:
                openScreen(SearchStockScreen.class);
                break;
        }
        return false;
    }
}
