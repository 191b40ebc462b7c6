/*
 * Builds a header bar with back, search and more buttons plus five mode tabs, inflating its
 * children once in the constructor and routing every click through onClick. Mode tab clicks report
 * an id from 1002 to 1006 to the single TabSelectionListener and then mark that tab selected
 * through selectMode, while the more button reports 1001 without changing selection. setTheme
 * swaps colors and drawables for the BLACK or WHITE look and then re-evaluates whether the news
 * tab should show. That news check reads the shared LeftMenuConfigManager singleton, which also
 * calls back into this view while it is attached to a window.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.LeftMenuConfigManager;
import com.android.dazhihui.ui.model.stock.market.LeftMenuConfigVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;

import java.util.List;

public class TabIndicatorLayout extends RelativeLayout implements OnClickListener {

    private LayoutInflater inflater;
    private View headerContainer;
    private View headerView;
    private View indicatorGroup;
    private View menuLeft;
    private View menuRight;
    private View menuMore;

    private TextView stockModeView;// 行情
    private TextView ddeModeView;// DDE
    private TextView zjlModeView;// 资金流
    private TextView newsModeView;// 新闻
    private TextView caiwuModeView;// 财务

    private View newsDivider;

    private TabSelectionListener listener;

    private Context context;

    /**
     * Tracks the news tab's last applied visibility so refreshNewsVisibility only calls
     * setVisibility when the result flips; it starts false.
     */
    private boolean newsVisible = false;

    /**
     * Receives the numeric id of the clicked control: 1001 for the more button, 1002 to 1006 for
     * the mode tabs; back and search clicks are handled inside this view and never reach it.
     */
    public interface TabSelectionListener {
        public void onTabSelected(int seletedId);
    }

    public TabIndicatorLayout(Context context) {
        this(context, null);
    }

    public TabIndicatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabIndicatorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated layout directly, so every findViewById below
        // can resolve the header children at once; the lookups must follow this call.
        inflater.inflate(R.layout.tab_indicator_layout, this);
        headerView = findViewById(R.id.header);
        headerContainer = headerView;
        indicatorGroup = headerContainer.findViewById(R.id.indicator_group);
        menuLeft = headerContainer.findViewById(R.id.head_menu_left);
        menuLeft.setOnClickListener(this);
        menuRight = headerContainer.findViewById(R.id.head_menu_right);
        menuRight.setOnClickListener(this);
        menuMore = headerContainer.findViewById(R.id.head_menu_more);
        menuMore.setOnClickListener(this);
        stockModeView = (TextView) headerContainer.findViewById(R.id.mode_stock);
        stockModeView.setOnClickListener(this);
        ddeModeView = (TextView) headerContainer.findViewById(R.id.mode_dde);
        ddeModeView.setOnClickListener(this);
        zjlModeView = (TextView) headerContainer.findViewById(R.id.mode_zjl);
        zjlModeView.setOnClickListener(this);
        newsModeView = (TextView) headerContainer.findViewById(R.id.mode_news);
        newsModeView.setOnClickListener(this);
        caiwuModeView = (TextView) headerContainer.findViewById(R.id.mode_caiwu);
        caiwuModeView.setOnClickListener(this);
        // The divider is looked up from the whole view rather than the header, and is shown and
        // hidden together with the news tab.
        newsDivider = findViewById(R.id.news_divider);
    }

    // Registered with the singleton manager while this view is attached, so the manager doesn't
    // keep a closed screen's view and context.
    private final LeftMenuConfigManager.LeftMenuHeaderChangedListener headerChangedListener = new LeftMenuConfigManager.LeftMenuHeaderChangedListener() {
        @Override
        public void leftMenuHeaderChanged() {
            refreshNewsVisibility();
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Callbacks arrive only while the view is on screen; attaching does not itself compute
        // news visibility, which waits for setTheme or a manager callback.
        LeftMenuConfigManager.getInstace().addLeftMenuHeaderChangedListener(headerChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The same listener instance registered on attach must be passed here so the manager can
        // match and drop it.
        LeftMenuConfigManager.getInstace().removeLeftMenuHeaderChangedListener(headerChangedListener);
        super.onDetachedFromWindow();
    }


    @Override
    public void onClick(View v) {
        if (v != null) {
            int vid = v.getId();
            // The back button casts the context to Activity, so this view must be built with an
            // Activity context rather than an application context.
            if (vid == R.id.head_menu_left) {
                ((Activity) context).finish();
            } else if (vid == R.id.head_menu_right) {
                // The search button opens SearchStockScreen from this view's context; the listener
                // is not told.
                Intent intent = new Intent(context, SearchStockScreen.class);
                context.startActivity(intent);
            } else if (vid == R.id.head_menu_more) {
                // The more button only notifies; 1001 has no case in selectMode, so the current
                // tab stays highlighted.
                if (listener != null) {
                    listener.onTabSelected(1001);
                }
            } else if (vid == R.id.mode_stock) {
                // The tab highlight depends on the listener: with no listener set, tapping a tab
                // changes nothing, and when one is set it is called before the highlight moves.
                if (listener != null) {
                    listener.onTabSelected(1002);
                    selectMode(1002);
                }
            } else if (vid == R.id.mode_dde) {
                if (listener != null) {
                    listener.onTabSelected(1003);
                    selectMode(1003);
                }
            } else if (vid == R.id.mode_zjl) {
                if (listener != null) {
                    listener.onTabSelected(1004);
                    selectMode(1004);
                }
            } else if (vid == R.id.mode_news) {
                if (listener != null) {
                    listener.onTabSelected(1005);
                    selectMode(1005);
                }
            } else if (vid == R.id.mode_caiwu) {
                if (listener != null) {
                    listener.onTabSelected(1006);
                    selectMode(1006);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Holds one listener; a later call replaces the earlier one, and null turns off both
     * notification and tab highlighting on click.
     */
    public void setOnCheckedChangeListener(TabSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * A null lookFace skips all restyling, but the news check at the end still runs.
     */
    public void setTheme(LookFace lookFace) {
        if (lookFace != null) {
            switch (lookFace) {
                case BLACK:
                    if (headerView != null) {
                        headerView.setBackgroundColor(getResources().getColor(R.color.theme_black_head_bg_color));
                        indicatorGroup.setBackgroundResource(R.drawable.tab_indicator_bg);
                        stockModeView.setBackgroundResource(R.drawable.tab_indicator_text_bg);
                        ddeModeView.setBackgroundResource(R.drawable.tab_indicator_text_bg);
                        zjlModeView.setBackgroundResource(R.drawable.tab_indicator_text_bg);
                        newsModeView.setBackgroundResource(R.drawable.tab_indicator_text_bg);
                        caiwuModeView.setBackgroundResource(R.drawable.tab_indicator_text_bg);

                        // In the black look every tab uses plain white text, so the text color
                        // does not change with selection.
                        stockModeView.setTextColor(Color.WHITE);
                        ddeModeView.setTextColor(Color.WHITE);
                        zjlModeView.setTextColor(Color.WHITE);
                        newsModeView.setTextColor(Color.WHITE);
                        caiwuModeView.setTextColor(Color.WHITE);
                    }
                    break;
                case WHITE:
                    if (headerView != null) {
                        headerView.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
                        indicatorGroup.setBackgroundResource(R.drawable.tab_indicator_bg_white);
                        stockModeView.setBackgroundResource(R.drawable.tab_indicator_text_bg_white);
                        ddeModeView.setBackgroundResource(R.drawable.tab_indicator_text_bg_white);
                        zjlModeView.setBackgroundResource(R.drawable.tab_indicator_text_bg_white);
                        newsModeView.setBackgroundResource(R.drawable.tab_indicator_text_bg_white);
                        caiwuModeView.setBackgroundResource(R.drawable.tab_indicator_text_bg_white);

                        // The white look uses a color state list for text, which can vary with
                        // each tab's selected state as set in selectMode.
                        stockModeView.setTextColor(getResources().getColorStateList(R.drawable.theme_white_tab_indicator_text_color));
                        ddeModeView.setTextColor(getResources().getColorStateList(R.drawable.theme_white_tab_indicator_text_color));
                        zjlModeView.setTextColor(getResources().getColorStateList(R.drawable.theme_white_tab_indicator_text_color));
                        newsModeView.setTextColor(getResources().getColorStateList(R.drawable.theme_white_tab_indicator_text_color));
                        caiwuModeView.setTextColor(getResources().getColorStateList(R.drawable.theme_white_tab_indicator_text_color));
                    }
                    break;
            }
        }
        // Runs after restyling on every call; this and the manager callback are the two places the
        // news check runs.
        refreshNewsVisibility();
    }


    // mode ids: 1002 stock, 1003 DDE, 1004 capital flow, 1005 news, 1006 financial
    public void selectMode(int mode) {
        // Only three of the five tabs are null-checked. Any mode outside 1002 to 1006 matches no
        // case and leaves the current selection unchanged; for example selectMode(1004) selects
        // the capital flow tab and clears the other four.
        if (stockModeView != null && ddeModeView != null && zjlModeView != null) {
            switch (mode) {
                case 1002:
                    stockModeView.setSelected(true);
                    ddeModeView.setSelected(false);
                    zjlModeView.setSelected(false);
                    newsModeView.setSelected(false);
                    caiwuModeView.setSelected(false);
                    break;
                case 1003:
                    stockModeView.setSelected(false);
                    ddeModeView.setSelected(true);
                    zjlModeView.setSelected(false);
                    newsModeView.setSelected(false);
                    caiwuModeView.setSelected(false);
                    break;
                case 1004:
                    stockModeView.setSelected(false);
                    ddeModeView.setSelected(false);
                    newsModeView.setSelected(false);
                    zjlModeView.setSelected(true);
                    caiwuModeView.setSelected(false);
                    break;
                case 1005:
                    stockModeView.setSelected(false);
                    ddeModeView.setSelected(false);
                    zjlModeView.setSelected(false);
                    newsModeView.setSelected(true);
                    caiwuModeView.setSelected(false);
                    break;
                case 1006:
                    stockModeView.setSelected(false);
                    ddeModeView.setSelected(false);
                    zjlModeView.setSelected(false);
                    newsModeView.setSelected(false);
                    caiwuModeView.setSelected(true);
                    break;
            }
        }

    }

    private void refreshNewsVisibility() {
        List<LeftMenuConfigVo.LeftMenuItem> indexMenuList = LeftMenuConfigManager.getInstace().getIndexMenuList();
        // The news tab requires exactly two index menu entries; a null list, an empty one or a
        // list of three all hide it.
        boolean valid = indexMenuList != null && indexMenuList.size() == 2;
        LeftMenuConfigVo.LeftMenuItem leftMenuItem1 = null;
        LeftMenuConfigVo.LeftMenuItem leftMenuItem2 = null;
        if (valid) {
            leftMenuItem1 = indexMenuList.get(0);
            leftMenuItem2 = indexMenuList.get(1);
            // Both entries must be non-null before their fields are read below.
            valid = !(leftMenuItem1 == null || leftMenuItem2 == null);
        }

        if (valid) {
            // Each entry needs a non-empty image path, menu name and call URL; for example an
            // entry whose callurl is the empty string makes valid false and hides the tab.
            valid = !TextUtils.isEmpty(leftMenuItem1.imagepath) && !TextUtils.isEmpty(leftMenuItem1.menuname) && !TextUtils.isEmpty(leftMenuItem1.callurl);
        }

        if (valid) {
            valid = !TextUtils.isEmpty(leftMenuItem2.imagepath) && !TextUtils.isEmpty(leftMenuItem2.menuname) && !TextUtils.isEmpty(leftMenuItem2.callurl);
        }

        // Visibility is written only when it differs from newsVisible, so repeated callbacks with
        // the same result do no view work.
        if (valid) {
            if (!newsVisible) {
                newsModeView.setVisibility(View.VISIBLE);
                newsDivider.setVisibility(View.VISIBLE);
            }
            newsVisible = true;
        } else {
            if (newsVisible) {
                newsModeView.setVisibility(View.GONE);
                newsDivider.setVisibility(View.GONE);
            }
            newsVisible = false;
        }

    }

}
