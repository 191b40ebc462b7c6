/*
 * Shows short-thread entries under the minute chart in two modes: collapsed, where a vertical
 * marquee scrolls and only an empty hint may show, and expanded, where three tabs (all,
 * self-stock, current stock) pick one of three lists that fillList turns into clickable rows. Icon
 * clicks toggle the mode or open ShortThreadListActivity, and tab clicks change tabIndex. Both
 * paths end in updateExpandState, which swaps visibility, rebuilds the rows through updateTabState
 * and refreshes the empty hints. setHolder must be called before a row click can open a stock or
 * an expand can scroll the page. setStockType sets the starting mode and tab from the stock type.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ShortThreadSettings;
import com.android.dazhihui.ui.model.stock.ShortThreadVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.ShortThreadListActivity;
import com.android.dazhihui.ui.widget.VerticalMarqueeLayout;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 分时图下方的短线精灵视图
 */
public class MinShortThreadView extends RelativeLayout implements android.view.View.OnClickListener {

    /**
     * Stock type that gets the expanded view on the current-stock tab. It is static, so one value
     * is shared by every instance, and each new instance copies it into stockType when it is
     * built.
     */
    public static int targetType;
    private ImageView openIcon;
    private ImageView shortThreadIcon;
    private ImageView moreIcon;
    private View headView;
    private View divider;
    private View div1;
    private View div2;

    private LinearLayout tabLayout;
    private VerticalMarqueeLayout<ShortThreadVo> vmLayout;
    private TextView allTabView;
    private TextView selfTabView;
    private TextView currentTabView;
    private LinearLayout listLayout;
    private TextView emptyTextOne;
    private TextView emptyTextTwo;

    /**
     * True shows the tab bar and row list; false shows the marquee instead.
     */
    private boolean expanded = false;
    private Context context;
    private MinChartContainer chartContainer;
    /**
     * Starts equal to targetType as it was when this view was built, so a later change to
     * targetType alone does not alter this view until setStockType runs.
     */
    private int stockType = targetType;
    /**
     * Selected tab: 0 is the all tab, 1 the self-stock tab and 2 the current-stock tab. fillList
     * and itemClickListener both read it, so they pick the same list.
     */
    private int tabIndex = 0;

    /**
     * 构造函数
     * @param context
     */
    public MinShortThreadView(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     * @param context
     * @param attrs
     */
    public MinShortThreadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     * @param context
     * @param attrs
     * @param defStyle
     */
    public MinShortThreadView(Context context, AttributeSet attrs, int defStyle) {
        // Every constructor ends here, so inflation and view lookup run once whatever the entry
        // point.
        super(context, attrs, defStyle);
        initLayout(context);
    }

    /**
     * 视图初始化
     * @param context 上下文
     */
    private void initLayout(Context context) {
        this.context = context;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Inflated with no parent, then added with explicit match-parent width and wrap-content
        // height params.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.short_thread_min_view,
                        null);
        addView(view, params);
        // Must follow addView, since findViewById only searches children already attached;
        // applyTheme then needs the fields that initViews fills.
        initViews();
        loadStockInfo();
        applyTheme(AppConfig.getInstance().getLookFace());
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        openIcon = (ImageView)findViewById(R.id.open_iv);
        shortThreadIcon = (ImageView)findViewById(R.id.short_thread_iv);
        moreIcon = (ImageView)findViewById(R.id.min_more);
        tabLayout = (LinearLayout)findViewById(R.id.tab_ll);
        vmLayout = (VerticalMarqueeLayout<ShortThreadVo>)findViewById(R.id.vmLayout);
        allTabView = (TextView)findViewById(R.id.all_tv);
        selfTabView = (TextView)findViewById(R.id.self_stock_tv);
        currentTabView = (TextView)findViewById(R.id.current_tv);
        listLayout = (LinearLayout)findViewById(R.id.listView_ll);
        headView = findViewById(R.id.head);
        divider = findViewById(R.id.div);
        div1 = findViewById(R.id.div_line1);
        div2 = findViewById(R.id.div_line2);
        emptyTextOne = (TextView)findViewById(R.id.empty_tv_one);
        emptyTextTwo = (TextView)findViewById(R.id.empty_tv_two);
        openIcon.setOnClickListener(this);
        shortThreadIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        allTabView.setOnClickListener(this);
        selfTabView.setOnClickListener(this);
        currentTabView.setOnClickListener(this);
    }

    /**
     * Sets the current tab label from the container's stock. A short-thread stock gets expanded on
     * tab 2, any other stock collapsed on tab 0. Nothing changes while no container or stock is
     * set.
     */
    private void loadStockInfo() {
        if (chartContainer != null && chartContainer.getStockVo() != null) {
            currentTabView.setText(chartContainer.getStockVo().getName());
            if (Functions.isShortThreadStock(chartContainer.getStockVo().getType(),
                    chartContainer.getStockVo().getMarketType())) {
                expanded = true;
                tabIndex = 2;
            } else {
                expanded = false;
                tabIndex = 0;
            }
        }
    }

    /**
     * tab集合
     */
    List<ShortThreadVo> allList = new ArrayList<ShortThreadVo>();
    List<ShortThreadVo> selfStockList = new ArrayList<ShortThreadVo>();
    List<ShortThreadVo> currentList = new ArrayList<ShortThreadVo>();

    /**
     * item的点击事件
     */
    OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (tabIndex == 0 && view.getTag() != null) {
                int index = (int)view.getTag();
                // Guards against the list having shrunk since the rows were built, so a stale tag
                // cannot index past the end.
                if (index < allList.size()) {
                    // The stock is built from the code alone with an empty name, and is also
                    // passed in the bundle under stock_vo.
                    StockVo vo = new StockVo("", allList.get(index).code,
                            1, false);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("stock_vo", vo);
                    // Navigation needs the activity reached through two holder levels; if any link
                    // is missing, the click does nothing.
                    if (chartContainer != null && chartContainer.getHolder() != null
                            && chartContainer.getHolder().getHolder() != null &&
                            chartContainer.getHolder().getHolder().getActivity() != null) {
                        StockNavigator.openStock(chartContainer
                                .getHolder()
                                .getHolder()
                                .getActivity(),
                                vo,
                                bundle);
                    }

                }
            } else if (tabIndex == 1 && view.getTag() != null) {
                int index = (int)view.getTag();
                if (index < selfStockList.size()) {
                    StockVo vo = new StockVo("", selfStockList.get(index).code,
                            1, false);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("stock_vo", vo);
                    if (chartContainer != null && chartContainer.getHolder() != null
                            && chartContainer.getHolder().getHolder() != null &&
                            chartContainer.getHolder().getHolder().getActivity() != null) {
                        StockNavigator.openStock(chartContainer
                                        .getHolder()
                                        .getHolder()
                                        .getActivity(),
                                vo,
                                bundle);
                    }

                }
            } else if (tabIndex == 2) {
                // Name and code extras are added only when the chart's stock counts as a
                // short-thread stock; otherwise the list screen opens with no extras.
                Intent intent = new Intent();
                if (chartContainer != null && chartContainer.getStockVo() != null &&
                        Functions.isShortThreadStock(chartContainer.getStockVo().getType(),
                                chartContainer.getStockVo().getMarketType())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("name",
                            chartContainer.getStockVo().getName());
                    bundle.putString("code",
                            chartContainer.getStockVo().getCode());
                    intent.putExtras(bundle);
                }
                intent.setClass(getRootView().getContext(), ShortThreadListActivity.class);
                // From API level 28 on, starting an activity from a context that is not an
                // activity requires FLAG_ACTIVITY_NEW_TASK, and the root view's context is not
                // checked to be one.
                if (Build.VERSION.SDK_INT >= 28) {
                    // 在新的任务栈中启动
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                getRootView().getContext().startActivity(intent);
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.short_thread_iv
                || id == R.id.open_iv) {
            // The icon and the arrow toggle the same flag. animate is true, so for the target
            // stock type the page also scrolls.
            expanded = !expanded;
            updateExpandState(true);
        } else if (id == R.id.min_more) {
            Intent intent = new Intent();
            if (chartContainer != null && chartContainer.getStockVo() != null &&
                    Functions.isShortThreadStock(chartContainer.getStockVo().getType(),
                            chartContainer.getStockVo().getMarketType())) {
                Bundle bundle = new Bundle();
                bundle.putString("name", chartContainer.getStockVo().getName());
                bundle.putString("code", chartContainer.getStockVo().getCode());
                intent.putExtras(bundle);
            }
            intent.setClass(getRootView().getContext(), ShortThreadListActivity.class);
            if (Build.VERSION.SDK_INT >= 28) {
                // 在新的任务栈中启动
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            getRootView().getContext().startActivity(intent);

        } else if (id == R.id.all_tv) {
            // Clicking the tab that is already selected returns early, so the rows are not
            // rebuilt.
            if (tabIndex == 0) {
                return;
            }
            tabIndex = 0;
            updateExpandState(true);
        } else if (id == R.id.self_stock_tv) {
            if (tabIndex == 1) {
                return;
            }
            tabIndex = 1;
            updateExpandState(true);
        } else if (id == R.id.current_tv) {
            if (tabIndex == 2) {
                return;
            }
            tabIndex = 2;
            updateExpandState(true);
        }
    }

    /**
     * 设置彼此引用
     * @param container 容器
     */
    public void setHolder(MinChartContainer container) {
        // Needed before rows can open stocks, the list screen can get the current stock's extras,
        // or an expand can scroll the page.
        this.chartContainer = container;
    }

    /**
     * 设置股票类型
     * @param type 股票类型
     */
    public void setStockType(int type) {
        // A type equal to targetType expands onto the current-stock tab and shows that tab; any
        // other type collapses onto the all tab and hides it. animate is false here, so nothing
        // scrolls.
        stockType = type;
        if (stockType == targetType) {
            expanded = true;
            tabIndex = 2;
            currentTabView.setVisibility(VISIBLE);
        } else {
            expanded = false;
            tabIndex = 0;
            currentTabView.setVisibility(GONE);
        }
        updateExpandState(false);
    }

    /**
     * 更新分时图下方短线精灵的视图
     * @param animate 是否向下滚动
     */
    public void updateExpandState(boolean animate) {
        // Expanded hides and stops the marquee before showing the tabs and rebuilding the rows.
        // Collapsed does the reverse and restarts the marquee, so only one of the marquee and the
        // list runs at a time.
        if (expanded) {
            listLayout.setVisibility(VISIBLE);
            openIcon.setImageResource(R.drawable.short_thread_min_open);
            vmLayout.setVisibility(GONE);
            vmLayout.stopMarquee();
            tabLayout.setVisibility(VISIBLE);
            updateTabState();
            if (stockType == targetType && animate && chartContainer != null &&
                    chartContainer.getHolder() != null) {
                // Scrolls the enclosing scroll view down 600 px in a post 10 ms later rather than
                // inline, so the just-shown list gets a layout pass first. This runs only for the
                // target stock type, an animated call and a set holder.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                chartContainer.getHolder().getScroolView().scrollBy(0, 600);
                            }
                        }, 10);
            }
        } else {
            openIcon.setImageResource(R.drawable.short_thread_min_close);
            tabLayout.setVisibility(GONE);
            vmLayout.setVisibility(VISIBLE);
            vmLayout.startMarquee();
            listLayout.setVisibility(GONE);
        }
        updateEmptyViews();
    }

    /**
     * 更新空视图
     */
    private void updateEmptyViews() {
        // Collapsed mode uses only the first hint, shown when the all list is empty. Expanded mode
        // uses only the second, shown when the selected tab's list is empty, e.g. tab 1 with no
        // self-stock entries.
        if (expanded == false) {
            // 空结果
            emptyTextTwo.setVisibility(GONE);
            if (allList.size() > 0) {
                emptyTextOne.setVisibility(GONE);
            } else {
                emptyTextOne.setVisibility(VISIBLE);
            }
        } else {
            emptyTextOne.setVisibility(GONE);
            if ((tabIndex == 2 && currentList.size() <= 0) ||
                    (tabIndex == 1 && selfStockList.size() <= 0) ||
                    (tabIndex == 0 && allList.size() <= 0)) {
                emptyTextTwo.setVisibility(VISIBLE);
            } else {
                emptyTextTwo.setVisibility(GONE);
            }
        }
    }

    /**
     * 更新标签状态
     */
    public void updateTabState() {
        // Exactly one tab is marked selected, which drives the color state lists set in
        // applyTheme; each branch then rebuilds the rows.
        if (tabIndex == 2) {
            allTabView.setSelected(false);
            selfTabView.setSelected(false);
            currentTabView.setSelected(true);
            fillList();
        } else if (tabIndex == 1) {
            allTabView.setSelected(false);
            selfTabView.setSelected(true);
            currentTabView.setSelected(false);
            fillList();
        } else {
            allTabView.setSelected(true);
            selfTabView.setSelected(false);
            currentTabView.setSelected(false);
            fillList();
        }
    }

    /**
     * 更新列表
     */
    private void fillList() {
        // Old rows are cleared first so refills never stack. When collapsed, on an unknown tab or
        // with an empty list, the list stays empty.
        listLayout.removeAllViews();
        if (!expanded) {
            return;
        }
        List<ShortThreadVo> temp = null;
        if (tabIndex == 0) {
            temp = allList;
        } else if (tabIndex == 1) {
            temp = selfStockList;
        } else if (tabIndex == 2) {
            temp = currentList;
        } else {
            return;
        }
        if (temp == null || temp.size() < 1) {
            return;
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < temp.size(); i++) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.short_thread_min_list_item,
                            null);
            TextView time = (TextView)view.findViewById(R.id.title_item_time);
            TextView name = (TextView)view.findViewById(R.id.title_item_name);
            TextView type = (TextView)view.findViewById(R.id.title_item_type);
            TextView amount = (TextView)view.findViewById(R.id.title_item_amount);
            View div = view.findViewById(R.id.div);
            time.setText(temp.get(i).time);
            name.setText(temp.get(i).name);
            // Label, value format and color all come from ShortThreadSettings keyed on the entry's
            // type; the color also depends on the current theme.
            type.setText(ShortThreadSettings.getInstance().getLabel(temp.get(i).type));
            amount.setText(ShortThreadSettings.getInstance().formatValue(temp.get(i).vol,
                    temp.get(i).type));
            int color = ShortThreadSettings.getInstance().getColor(temp.get(i).type,
                    AppConfig.getInstance().getLookFace());
            time.setTextColor(color);
            name.setTextColor(color);
            type.setTextColor(color);
            amount.setTextColor(color);
            // Divider color follows the theme: the black theme gets the dark line, every other
            // theme the light one.
            if (AppConfig.getInstance().getLookFace() == LookFace.BLACK) {
                div.setBackgroundColor(0xff1d2029);
            } else {
                div.setBackgroundColor(0xffe5e5e5);
            }
            // The last row hides its divider, so the list has no trailing line.
            if (i + 1 == temp.size()) {
                div.setVisibility(GONE);
            }
            // Each of the four columns gets a quarter of the screen width, e.g. 270 px each on a
            // 1080 px screen. Views whose params are null keep their layout widths.
            ViewGroup.LayoutParams lp = time.getLayoutParams();
            if (lp != null) {
                lp.width = AppConfig.getInstance().getScreenWidth() / 4;
            }
            lp = name.getLayoutParams();
            if (lp != null) {
                lp.width = AppConfig.getInstance().getScreenWidth() / 4;
            }
            lp = type.getLayoutParams();
            if (lp != null) {
                lp.width = AppConfig.getInstance().getScreenWidth() / 4;
            }
            lp = amount.getLayoutParams();
            if (lp != null) {
                lp.width = AppConfig.getInstance().getScreenWidth() / 4;
            }
            // The tag is the position in temp, read back by itemClickListener.
            view.setTag(i);
            view.setOnClickListener(itemClickListener);
            listLayout.addView(view, params);
        }
        postInvalidate();
    }

    /**
     * 应用主题
     * @param face 主题类型
     */
    public void applyTheme(LookFace face) {
        // WHITE gets the light palette; every other face falls to the dark branch.
        if (face == LookFace.WHITE) {
            headView.setBackgroundColor(0xfff8f8f8);
            divider.setBackgroundColor(0xffd6d6d6);
            div1.setBackgroundColor(0xffeaeaea);
            div2.setBackgroundColor(0xffeaeaea);
            listLayout.setBackgroundColor(0xffffffff);
            allTabView.setBackgroundResource(R.drawable.short_thread_tab_bg_white);
            // Tab text colors come from color state lists, so the tab selected in updateTabState
            // changes color with no further calls.
            allTabView.setTextColor(
                    context
                            .getResources()
                            .getColorStateList(R.drawable.short_thread_tab_text_color_white));
            selfTabView.setBackgroundResource(R.drawable.short_thread_tab_bg_white);
            selfTabView.setTextColor(
                    context
                            .getResources()
                            .getColorStateList(R.drawable.short_thread_tab_text_color_white));
            currentTabView.setBackgroundResource(R.drawable.short_thread_tab_bg_white);
            currentTabView.setTextColor(
                    context
                            .getResources()
                            .getColorStateList(R.drawable.short_thread_tab_text_color_white));
            emptyTextOne.setTextColor(0xff666666);
            emptyTextTwo.setTextColor(0xff666666);
            emptyTextTwo.setBackgroundColor(0xffffffff);
        } else {
            headView.setBackgroundColor(0xff1e2024);
            divider.setBackgroundColor(0xff343948);
            div1.setBackgroundColor(0xff24262a);
            div2.setBackgroundColor(0xff24262a);
            listLayout.setBackgroundColor(0xff11141a);
            allTabView.setBackgroundResource(R.drawable.short_thread_tab_bg_black);
            allTabView.setTextColor(
                    context
                            .getResources()
                            .getColorStateList(R.drawable.short_thread_tab_text_color_black));
            selfTabView.setBackgroundResource(R.drawable.short_thread_tab_bg_black);
            selfTabView.setTextColor(
                    context
                            .getResources()
                            .getColorStateList(R.drawable.short_thread_tab_text_color_black));
            currentTabView.setBackgroundResource(R.drawable.short_thread_tab_bg_black);
            currentTabView.setTextColor(
                    context
                            .getResources()
                            .getColorStateList(R.drawable.short_thread_tab_text_color_black));
            emptyTextOne.setTextColor(0xff7c8794);
            emptyTextTwo.setTextColor(0xff7c8794);
            emptyTextTwo.setBackgroundColor(0xff11141a);
        }
        postInvalidate();
    }
}
