/*
 * Shows one category of trade functions as a four-column icon grid. init sets the layout,
 * findViews binds the header and main container, and setupMenu reads the screenType and name
 * extras, sets up the header, and turns each label from the TradeCategory_Menu_90100 array into a
 * TradeFunction with its icon. It wraps these in a TradeFunctionCategory and hands the function
 * list to a TradeFunctionAdapter. The grid is inflated from a shared item layout and appended to
 * the main container.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.TradeFunctionAdapter;
import com.android.dazhihui.ui.delegate.domain.TradeFunction;
import com.android.dazhihui.ui.delegate.domain.TradeFunctionCategory;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class TradeSingleCategoryMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private TradeFunctionCategory category;
    private String categoryName;
    private DzhHeader header;
    private LinearLayout mainLayout;
    private int screenType = 0;
    private TradeFunctionAdapter adapter;

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.listener = this;
        titleConfig.title = Functions.formatText(this.categoryName);
    }

    /**
     * Tag 0 closes the screen; the click is reported as handled whatever the tag.
     */
    @Override
    public boolean OnChildClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return true;
    }

    /**
     * The layout must be set first, because findViews and setupMenu look up views inside it.
     */
    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.tradesinglecategorymenu);
        findViews();
        setupMenu();
    }

    private void findViews() {
        this.header = (DzhHeader) findViewById(R.id.addTitle);
        this.mainLayout = (LinearLayout) findViewById(R.id.ll_main);
    }

    /**
     * Refreshes the header after the base class switches the look; header must already be bound by
     * findViews or the header callback.
     */
    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refresh();
    }

    /**
     * Must run after findViews, since it calls setup on header and adds the grid to mainLayout.
     */
    private void setupMenu() {
        String[] strArr;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // A missing screenType extra reads as 0; the value only steers the branch below.
            this.screenType = extras.getInt("screenType");
            this.categoryName = extras.getString("name");
        }
        // Placed after the extras are read so that categoryName, which createTitleObj formats into
        // the title, already holds the intent's value.
        this.header.setup(this, this);
        ArrayList arrayList = new ArrayList();
        String[] stringArray = getResources().getStringArray(R.array.TradeCategory_Menu_90100);
        // Both branches load the same string array, so the menu content does not depend on
        // screenType or TradeUtils.tradeType.
        if (this.screenType != 0 || TradeUtils.tradeType == 0) {
            strArr = stringArray;
        } else {
            strArr = getResources().getStringArray(R.array.TradeCategory_Menu_90100);
        }
        for (String str : strArr) {
            arrayList.add(new TradeFunction(str, TradeUtils.getFunctionIcon(str)));
        }
        // Each menu entry pairs its label with the icon TradeUtils gives that same label.
        this.category = new TradeFunctionCategory(this.categoryName, arrayList);
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.trademain_iconfunction_edit_item_layout, (ViewGroup) null);
        ((LinearLayout) linearLayout.findViewById(R.id.ll_category)).setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) linearLayout.findViewById(R.id.recycelview);
        // Four items per row, so for example 10 functions lay out as rows of 4, 4 and 2.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        TradeFunctionAdapter tradeFunctionAdapter = new TradeFunctionAdapter(this.category.getFunctions());
        this.adapter = tradeFunctionAdapter;
        recyclerView.setAdapter(tradeFunctionAdapter);
        // With a fixed size, adapter changes do not resize the RecyclerView itself, and with
        // nested scrolling off it does not join a parent's nested scrolling.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the grid spans the
        // container and is only as tall as its rows.
        this.mainLayout.addView(linearLayout, new ViewGroup.LayoutParams(-1, -2));
    }
}
