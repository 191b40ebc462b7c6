/*
 * Builds the landscape bottom control bar of a stock chart by inflating a layout that holds five
 * chart tabs, a minute-period button, an add/remove-self-stock button and a right-side panel, and
 * passes clicks on to a registered ChildListener as integer codes. The current stock is read
 * through a StockFilter holder given by setHolder; until one is set, the stock is treated as null.
 * updateSelfStockButton relabels the self-stock button and switches the tab set between bond and
 * normal stocks. setSelected highlights one position and decides whether the right panel shows,
 * and applyTheme restyles every control for the black or white theme.
 */
package com.android.dazhihui.ui.widget;

import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.ui.screen.stock.StockFilter;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

public class StockLandView extends LinearLayout implements View.OnClickListener {
    /**
     * Codes sent to onSelect: 0 to 4 are the chart tabs in tabTexts order, 5 the minute-period
     * button, 6 the right panel, 7 the self-stock button, and 8 and 9 the bond forms of tabs 0 and
     * 1.
     */
    public interface ChildListener {
        public void onSelect(int id);
    }

    private DisplayMetrics displayMetrics;
    private LinearLayout buttonsLayout;
    private RelativeLayout fenzhongLayout;
    private TextView fenzhongText, chengbenOpenText;
    private ImageView fenzhongUpDown;
    private int upImageRes;
    /**
     * Index order is 0 minute, 1 five-day, 2 day K-line, 3 week, 4 month; for normal stocks the
     * same index is the onSelect code and the setSelected position.
     */
    private TextView[] tabTexts = new TextView[5];
    private View[] tabLayouts = new View[5];
    /**
     * Holds the inflated labels of tabs 0 and 1, so they can be put back after a bond stock has
     * relabelled those tabs.
     */
    private CharSequence[] normalTabLabels = new CharSequence[2];
    private ChildListener childListener;
    /**
     * May be null; every method that reads the stock checks it first and falls back to a null
     * StockVo.
     */
    private StockFilter holder;
    private TextView addSelfStockText;
    protected ScreenSize fontSize;

    private View rightLayout;
    private ImageView chengbenCloseImage;

    public StockLandView(Context context) {
        this(context, null);
    }

    public StockLandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The bar must be inflated before setChengbenVisible runs, because that method changes views
     * found in the inflated layout.
     */
    public StockLandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        initBottomControl();
        setChengbenVisible(com.android.dazhihui.AppConfig.getInstance().isChengbenShown());
    }

    /**
     * Each call inflates a fresh copy of the layout and appends it to this LinearLayout; the
     * constructor makes the first call.
     */
    public void initBottomControl() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View bottomCtrl = inflater.inflate(R.layout.minute_bottom_ctrl, null);
        rightLayout = bottomCtrl.findViewById(R.id.right_layout);
        chengbenCloseImage = (ImageView) bottomCtrl
                .findViewById(R.id.chengben_close_image);
        chengbenOpenText = (TextView) bottomCtrl
                .findViewById(R.id.chengben_open_text);

        rightLayout.setOnClickListener(this);
        buttonsLayout = (LinearLayout) bottomCtrl.findViewById(R.id.buttons);
        tabTexts[0] = (TextView) bottomCtrl.findViewById(R.id.ctrl_bottom_minute);
        tabLayouts[0] = bottomCtrl.findViewById(R.id.ctrl_bottom_minute_layout);
        tabTexts[1] = (TextView) bottomCtrl.findViewById(R.id.ctrl_bottom_5day);
        tabLayouts[1] = bottomCtrl.findViewById(R.id.ctrl_bottom_5day_layout);
        // Captured right after inflation, before updateSelfStockButton can swap in the bond
        // labels.
        normalTabLabels[0] = tabTexts[0].getText();
        normalTabLabels[1] = tabTexts[1].getText();
        tabTexts[2] = (TextView) bottomCtrl
                .findViewById(R.id.ctrl_bottom_dayskLine);
        tabLayouts[2] = bottomCtrl
                .findViewById(R.id.ctrl_bottom_dayskLine_layout);
        tabTexts[3] = (TextView) bottomCtrl
                .findViewById(R.id.ctrl_bottom_weeksLine);
        tabLayouts[3] = bottomCtrl
                .findViewById(R.id.ctrl_bottom_weeksLine_layout);
        tabTexts[4] = (TextView) bottomCtrl
                .findViewById(R.id.ctrl_bottom_monthsLine);
        tabLayouts[4] = bottomCtrl
                .findViewById(R.id.ctrl_bottom_monthsLine_layout);

        addSelfStockText = (TextView) bottomCtrl
                .findViewById(R.id.ctrl_bottom_add_selfstock);
        addSelfStockText.setOnClickListener(this);
        fenzhongText = (TextView) bottomCtrl
                .findViewById(R.id.ctrl_bottom_fenzhong);
        fenzhongLayout = (RelativeLayout) bottomCtrl
                .findViewById(R.id.ctrl_bottom_fenzhong_layout);
        fenzhongUpDown = (ImageView) bottomCtrl
                .findViewById(R.id.ctrl_bottom_fenzhong_updown);

        // A LARGE screen gets 20sp text and no right margin on the tab row; any other size gets
        // 15sp text and a right margin of dip120, leaving room beside the tabs.
        fontSize = com.android.dazhihui.AppConfig.getInstance().getScreenSize();
        if (fontSize == ScreenSize.LARGE) {
            DataUtils.setMargins(buttonsLayout, 0, 0, 0, 0);
            for (int i = 0; i < tabTexts.length; i++) {
                tabTexts[i].setTextSize(20);
            }
            addSelfStockText.setTextSize(20);
            fenzhongText.setTextSize(20);
        } else {
            DataUtils
                    .setMargins(buttonsLayout, 0, 0, getResources()
                            .getDimensionPixelSize(R.dimen.dip120), 0);
            for (int i = 0; i < tabTexts.length; i++) {
                tabTexts[i].setTextSize(15);
            }
            addSelfStockText.setTextSize(15);
            fenzhongText.setTextSize(15);
        }
        // Listeners go on the text views, not on their wrapping layouts, so onClick compares the
        // ids of the text views.
        for (int i = 0; i < tabTexts.length; i++) {
            tabTexts[i].setOnClickListener(this);
        }
        fenzhongLayout.setOnClickListener(this);

        this.addView(bottomCtrl, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    /**
     * The label shows the delete string when the stock is already in the self list. With grouping
     * on, group mode checks containsInGroups and other modes check containsStock; with grouping
     * off, SelfSelectedStockManager decides. A null stock always gets the add label.
     */
    public void updateSelfStockButton() {
        StockVo stockVo = null;
        if (holder != null)
            stockVo = holder.getStockVo();
        if (AppConfig.isSelfGrouping()) {
            if (SelfGroupManager.getInstance().isGroupMode()) {
                if (stockVo != null && SelfGroupManager.getInstance().containsInGroups(stockVo.getCode())) {
                    addSelfStockText
                            .setText(R.string.stockchart_selfstock_del_tab);
                } else {
                    addSelfStockText.setText(R.string.stockchart_selfstock_tab);
                }
            } else {
                if (stockVo != null && SelfGroupManager.getInstance().containsStock(stockVo.getCode())) {
                    addSelfStockText
                            .setText(R.string.stockchart_selfstock_del_tab);
                } else {
                    addSelfStockText.setText(R.string.stockchart_selfstock_tab);
                }
            }
        } else {
            if (stockVo != null
                    && SelfSelectedStockManager.getInstance().isSelfStock(stockVo.getCode())) {
                addSelfStockText.setText(R.string.stockchart_selfstock_del_tab);
            } else {
                addSelfStockText.setText(R.string.stockchart_selfstock_tab);
            }
        }

        // For a bond, only tabs 0 and 1 and the self-stock button stay visible. The others become
        // INVISIBLE, so they keep their space in the row. The non-bond branch never changes tab 1
        // or the self-stock button, so their visibility carries over.
        if (Functions.isBondStock(stockVo)) {
            tabLayouts[1].setVisibility(View.VISIBLE);
            tabLayouts[2].setVisibility(View.INVISIBLE);
            tabLayouts[3].setVisibility(View.INVISIBLE);
            tabLayouts[4].setVisibility(View.INVISIBLE);
            fenzhongLayout.setVisibility(View.INVISIBLE);
            addSelfStockText.setVisibility(View.VISIBLE);
            tabTexts[0].setText(R.string.ctrl_bond_deal);
            tabTexts[1].setText(R.string.ctrl_bond_quote);
        } else {
            tabLayouts[2].setVisibility(View.VISIBLE);
            tabLayouts[3].setVisibility(View.VISIBLE);
            tabLayouts[4].setVisibility(View.VISIBLE);
            fenzhongLayout.setVisibility(View.VISIBLE);
            // Restores the labels saved at inflation, undoing the bond relabelling if the previous
            // stock was a bond.
            tabTexts[0].setText(normalTabLabels[0]);
            tabTexts[1].setText(normalTabLabels[1]);
        }
    }

    // 查找视图位置
    public int getFenzhongLayoutWidth(int[] location) {
        // location needs room for two ints, which receive the screen x and y; the width is the
        // return value.
        fenzhongLayout.getLocationOnScreen(location);
        return fenzhongLayout.getWidth();
    }

    public int getSelfStockWidth(int[] location) {
        // Same contract as getFenzhongLayoutWidth, applied to the self-stock button.
        addSelfStockText.getLocationOnScreen(location);
        return addSelfStockText.getWidth();
    }

    @Override
    public void onClick(View v) {
        // With no listener, a click does nothing at all, not even the tab highlight.
        if (childListener == null)
            return;
        final int id = v.getId();
        StockVo stockVo = null;
        if (holder != null)
            stockVo = holder.getStockVo();

        // A bond sends 8 and highlights tab 0. A normal stock sends 0, highlights it, then has the
        // holder drop five-day data and refresh the minute data.
        if (id == R.id.ctrl_bottom_minute) { // 分时
            if (Functions.isBondStock(stockVo)) {
                childListener.onSelect(8);
                setSelected(8);
            } else {
                childListener.onSelect(0);
                setSelected(0);
                if (holder != null) {
                    holder.clearFiveDayData();
                    holder.refreshMinuteData();
                }
            }
        } else if (id == R.id.ctrl_bottom_5day) { // 五日图
            if (Functions.isBondStock(stockVo)) {
                childListener.onSelect(9);
                setSelected(9);
            } else {
                // The holder clears its five-day state, trend, volume and average before
                // requesting new five-day data, so the old series is gone before the request.
                // Selection is applied after the request.
                childListener.onSelect(1);
                if (holder != null) {
                    holder.resetFiveDayState();
                    holder.clearFiveDayTrend();
                    holder.clearFiveDayVolume();
                    holder.clearFiveDayAverage();
                    holder.requestFiveDayData();
                }
                setSelected(1);
            }
        } else if (id == R.id.ctrl_bottom_dayskLine) {
            childListener.onSelect(2);
            setSelected(2);
        } else if (id == R.id.ctrl_bottom_weeksLine) {
            childListener.onSelect(3);
            setSelected(3);
        } else if (id == R.id.ctrl_bottom_monthsLine) {
            childListener.onSelect(4);
            setSelected(4);
        } else if (id == R.id.ctrl_bottom_fenzhong_layout) {
            childListener.onSelect(5);
        } else if (id == R.id.ctrl_bottom_add_selfstock) {
            childListener.onSelect(7);
        } else if (id == R.id.right_layout) {
            childListener.onSelect(6);
        }
    }

    /**
     * Passing null turns off all click handling in onClick.
     */
    public void setOnChildListener(ChildListener childListener) {
        this.childListener = childListener;
    }

    /**
     * Only LookFace.BLACK gets the dark resources; any other value, null included, falls to the
     * white branch.
     */
    public void applyTheme(LookFace theme) {
        if (theme == LookFace.BLACK) {
            for (int i = 0; i < tabTexts.length; i++) {
                tabTexts[i].setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.minute_bottom_textview_bg));
                tabTexts[i].setTextColor(getResources().getColorStateList(
                        R.color.minute_bottom_tv));
            }
            fenzhongLayout.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.minute_bottom_textview_bg));
            fenzhongText.setTextColor(getResources().getColorStateList(
                    R.color.minute_bottom_tv));
            // The arrow resource is stored first and applied to fenzhongUpDown after the branch,
            // so both themes share that final step.
            upImageRes = R.drawable.min_up_black;
            rightLayout.setBackgroundResource(R.drawable.stockchart_land_vip_bg);
            addSelfStockText.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.stock_chart_popuwindow_bg));
            addSelfStockText.setTextColor(0xffb4bdce);
        } else {
            for (int i = 0; i < tabTexts.length; i++) {
                tabTexts[i].setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.minute_bottom_textview_white_bg));
                tabTexts[i].setTextColor(getResources().getColorStateList(
                        R.color.minute_bottom_tv_white));
            }
            fenzhongLayout.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.minute_bottom_textview_white_bg));
            fenzhongText.setTextColor(getResources().getColorStateList(
                    R.color.minute_bottom_tv_white));
            upImageRes = R.drawable.min_up_white;
            rightLayout
                    .setBackgroundResource(R.drawable.stockchart_land_vip_bg_white);
            addSelfStockText.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.stock_chart_popuwindow_white_bg));
            addSelfStockText.setTextColor(0xff222222);
        }
        fenzhongUpDown.setImageResource(upImageRes);
    }

    public void setSelected(int pos) {
        // 8 and 9 are the bond variants of tabs 0 and 1
        for (int i = 0; i < tabTexts.length; i++) {
            if (i != pos && !(i == 0 && pos == 8) && !(i == 1 && pos == 9)) {
                tabTexts[i].setSelected(false);
            } else {
                tabTexts[i].setSelected(true);
            }
        }
        // Only pos 5 highlights the minute-period button; every other position clears it.
        if (pos == 5) {
            fenzhongLayout.setSelected(true);
            fenzhongText.setSelected(true);
        } else {
            fenzhongLayout.setSelected(false);
            fenzhongText.setSelected(false);
        }
        // Positions 0 to 4 reset the minute-period label to its default text. Positions 5, 8 and 9
        // keep whatever setViewText last wrote.
        if (pos < 5) {
            this.setViewText(getResources().getString(
                    R.string.ctrl_minutes_bottom));
        }
        // The panel is hidden whenever there is no holder or stock, or the stock's type and market
        // fail isChengbenSupported.
        if (holder == null
                || holder.getStockVo() == null
                || !Functions.isChengbenSupported(holder.getStockVo().getType(), holder
                .getStockVo().getMarketType())) {
            rightLayout.setVisibility(View.GONE);
        } else {
            // For a supported stock, the minute (0) and five-day (1) views hide the panel; other
            // positions show it.
            if (pos == 0 || pos == 1) {
                rightLayout.setVisibility(View.GONE);
            } else {
                rightLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Setting the holder does not refresh anything; the labels and panel change only when
     * updateSelfStockButton or setSelected runs next.
     */
    public void setHolder(StockFilter holder) {
        this.holder = holder;
    }

    public void setViewText(String txt) {
        // setSelected overwrites this text with the default minutes label for any position below
        // 5.
        fenzhongText.setText(txt);
    }

    /**
     * true shows the close image and hides the open text, and false does the opposite. INVISIBLE
     * keeps both views' space, so the panel keeps its size.
     */
    public void setChengbenVisible(boolean isChuShow) {
        if (isChuShow) {
            chengbenCloseImage.setVisibility(View.VISIBLE);
            chengbenOpenText.setVisibility(View.INVISIBLE);
        } else {
            chengbenCloseImage.setVisibility(View.INVISIBLE);
            chengbenOpenText.setVisibility(View.VISIBLE);
        }
    }

}
