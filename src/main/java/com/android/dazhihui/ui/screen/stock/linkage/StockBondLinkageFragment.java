/*
 * Drives a stock and convertible-bond linkage screen from two parallel code lists passed in the
 * fragment bundle, where the entry at the same index in each list forms one stock and bond pair.
 * An index into those lists picks the current pair, and refreshCodes turns that pair into the
 * bondVo and stockVo objects. The arrow buttons, pager swipes and bottom table rows all change the
 * index or the lists, then call updateNavigation. That call resyncs the arrows, the current pair,
 * the current page container and the pager's page count. The lifecycle callbacks register and
 * remove the network and login listeners and tell the container when the window pauses or resumes.
 */
package com.android.dazhihui.ui.screen.stock.linkage;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.android.dazhihui.LoginStateListener;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.chart.StockDetailListener;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.TriangleView;
import com.android.dazhihui.ui.widget.linkage.StockBondBottomGroup;
import com.android.dazhihui.ui.widget.linkage.StockBondContainerGroup;
import com.android.dazhihui.ui.widget.linkage.StockBondPager;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NullSafeEquals;

import java.util.ArrayList;
import java.util.List;

public class StockBondLinkageFragment extends ScreenFragment implements View.OnClickListener, StockDetailListener,
        StockBondPager.OnPageChangeListener, StockBondBottomGroup.OnItemClickListener, LoginStateListener,
        NetworkManager.ConnectionListener {

    private View rootView;
    // 顶部
    private View chartHeader;
    private ImageView backButton;
    private ImageView searchButton;
    private TextView titleView;
    private View leftTriangleLayout;
    private TriangleView leftTriangle;
    private View rightTriangleLayout;
    private TriangleView rightTriangle;
    // 滚动
    private ScrollView scrollView;
    private StockBondPager viewPager;
    /**
     * Container of the page the pager is currently showing; it is reassigned in onPageSelected, so
     * calls made through it always reach the visible page.
     */
    private StockBondContainerGroup<StockBondLinkageFragment> container;
    // 底部
    private StockBondBottomGroup bottomGroup;
    // 底部的 综合分析
    private RelativeLayout bottomTitle;
    private TextView allLinkageTitle;
    private LinearLayout moreLayout;
    private TextView moreText;
    private ImageView rightArrow;
    private String stockCode; // 股票code
    private String bondCode;// 转债的代码
    private StockVo stockVo;
    private StockVo bondVo;
    /**
     * Index into both code lists; refreshCodes resets it to 0 whenever it falls outside
     * bondCodeList.
     */
    private int position;

    /**
     * Parallel to stockCodeList, so bondCodeList.get(i) and stockCodeList.get(i) describe the same
     * pair.
     */
    private final List<String> bondCodeList = new ArrayList<>();
    private final List<String> stockCodeList = new ArrayList<>();

    /**
     * 根据position更新数据
     */
    private void refreshCodes() {
        // Out-of-range indexes fall back to the first pair: with 3 bond codes, a position of 5 or
        // -1 becomes 0.
        if (position < 0 || position >= bondCodeList.size()) {
            position = 0;
        }

        bondCode = bondCodeList.get(position);
        stockCode = stockCodeList.get(position);

        if (null == bondCode) {
            bondVo = null;
        } else {
            // The bond and stock objects are built with different fixed type arguments, 12 for the
            // bond and 1 for the stock, and a null code leaves the matching object null.
            bondVo = new StockVo("", bondCode, 12, false);
        }
        if (null == stockCode) {
            stockVo = null;
        } else {
            stockVo = new StockVo("", stockCode, 1, false);
        }
    }

    private void findViews() {
        chartHeader = rootView.findViewById(R.id.stock_chart_header);
        backButton = (ImageView) rootView.findViewById(R.id.left_back_img);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        searchButton = (ImageView) rootView.findViewById(R.id.right_search_btn);
        titleView = (TextView) rootView.findViewById(R.id.title);
        leftTriangleLayout = rootView.findViewById(R.id.left_triangle_layout);
        leftTriangle = (TriangleView) rootView.findViewById(R.id.left_triangle);
        rightTriangleLayout = rootView.findViewById(R.id.right_triangle_layout);
        rightTriangle = (TriangleView) rootView.findViewById(R.id.right_triangle);
        // 右滑容器
        viewPager = (StockBondPager) rootView.findViewById(R.id.stock_bond_view_pager);
        // 底部
        rootView.findViewById(R.id.bottom_layout);
        bottomGroup = (StockBondBottomGroup) rootView.findViewById(R.id.table_layout_group);
        bottomTitle = (RelativeLayout) rootView.findViewById(R.id.bottom_title);
        allLinkageTitle = (TextView) rootView.findViewById(R.id.title_all_linkage);
        moreLayout = (LinearLayout) rootView.findViewById(R.id.more_layout);
        moreText = (TextView) rootView.findViewById(R.id.more);
        rightArrow = (ImageView) rootView.findViewById(R.id.right_arrow);
    }

    /**
     * Shows the left arrow only when there is an earlier pair and the right arrow only when there
     * is a later one, then reloads the current pair into the container and pager.
     */
    private void updateNavigation() {
        // 左右三角形显示隐藏
        if (bondCodeList.size() < 2) {
            leftTriangleLayout.setVisibility(View.GONE);
            rightTriangleLayout.setVisibility(View.GONE);
        } else {
            // Example with 3 pairs: position 0 shows only the right arrow, position 2 shows only
            // the left, and position 1 shows both.
            if (position == 0) {
                leftTriangleLayout.setVisibility(View.GONE);
                rightTriangleLayout.setVisibility(View.VISIBLE);
            } else if (position == bondCodeList.size() - 1) {
                leftTriangleLayout.setVisibility(View.VISIBLE);
                rightTriangleLayout.setVisibility(View.GONE);
            } else {
                leftTriangleLayout.setVisibility(View.VISIBLE);
                rightTriangleLayout.setVisibility(View.VISIBLE);
            }
        }
        // 更新当前的数据
        refreshCodes();
        refreshContainer();
        viewPager.setPageCount(position, bondCodeList.size());
    }

    private void refreshContainer() {
        container.updateData();
    }

    /**
     * Scrolls back to the top before the container refreshes, so new data is not shown partway
     * down the old scroll offset.
     */
    private void resetScroll() {
        scrollView.smoothScrollTo(0, 0);
        container.refreshData();
    }


    private void initListeners() {
        // The container must be taken before updateNavigation runs, because updateNavigation calls
        // container.updateData through refreshContainer.
        container = viewPager.getCurrentContainer();
        // 设置监听器
        leftTriangleLayout.setOnClickListener(this);
        rightTriangleLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
        viewPager.setHolder(this);
        // 底部TAB
        bottomGroup.setMarketVo(new MarketVo("综合分析", false, false, 0));
        bottomGroup.setupTable();
        bottomGroup.setOnItemClickListener(this);
        updateNavigation();
    }

    /**
     * The bundle stored here is read back in onCreate through getBundle.
     */
    public static StockBondLinkageFragment newInstance(Bundle out) {
        StockBondLinkageFragment stockBondLinkageFragment = new StockBondLinkageFragment();
        stockBondLinkageFragment.setBundle(out);
        return stockBondLinkageFragment;
    }

    /**
     * Uses the view fields assigned in findViews; only container and bottomGroup are null-checked.
     */
    @Override
    public void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        final Resources res = getResources();
        if (face == LookFace.WHITE) {
            final int color = res.getColor(R.color.white_style_text_black);
            leftTriangle.setColor(color);
            rightTriangle.setColor(color);
            titleView.setTextColor(color);
            allLinkageTitle.setTextColor(color);
            moreText.setTextColor(color);
            Functions.tintImageView(rightArrow, color);
            moreLayout.setBackgroundResource(R.drawable.stock_bond_more_background_white);
            rootView.setBackgroundColor(res.getColor(R.color.white));
            chartHeader.setBackgroundResource(R.color.white);
            bottomTitle.setBackgroundResource(R.color.white);
            Drawable searchDrawable = res.getDrawable(R.drawable.icon_white_search);
            int colorStateListStyle = res.getColor(R.color.white_style_text_black);
            DrawableCompat.setTint(searchDrawable, colorStateListStyle);
            searchButton.setImageDrawable(searchDrawable);
            Drawable backDrawable = res.getDrawable(R.drawable.back_arrow);
            DrawableCompat.setTint(backDrawable, colorStateListStyle);
            backButton.setImageDrawable(backDrawable);
        } else {
            final int color = res.getColor(R.color.black_style_text_white);
            leftTriangle.setColor(color);
            rightTriangle.setColor(color);
            titleView.setTextColor(color);
            allLinkageTitle.setTextColor(color);
            moreText.setTextColor(color);
            Functions.tintImageView(rightArrow, color);
            moreLayout.setBackgroundResource(R.drawable.stock_bond_more_background_black);
            // The dark theme uses a literal background color here, while the light theme uses a
            // color resource.
            rootView.setBackgroundColor(0xFF0F1119);
            chartHeader.setBackgroundResource(R.color.black_style_black3);
            bottomTitle.setBackgroundResource(R.color.black_style_black3);
            searchButton.setImageDrawable(res.getDrawable(R.drawable.theme_black_main_page_search_select));
            backButton.setImageDrawable(res.getDrawable(R.drawable.back_arrow_black));
        }
        // 中间值
        if (null != container) container.setLookFace(face);
        // 底部
        if (null != bottomGroup) bottomGroup.applyTheme(face);
    }

    @Override
    public void onDataReady() {
        // The title keeps only the part of the bond name before its first "转". For example, a name
        // of "ABC转债" gives "ABC股债联动". A null name or one without "转" gives just "股债联动".
        String bondName = bondVo != null ? bondVo.getName() : null;
        if (null != bondName && bondName.contains("转")) {
            bondName = bondName.substring(0, bondName.indexOf("转"));
        } else {
            bondName = "";
        }
        titleView.setText(bondName + "股债联动");
    }


    @Override
    public void onCursorChanged(boolean show) {
    }

    @Override
    public void onScrollStateChanged(int state) {
    }

    @Override
    public StockVo getCurrentStock() {
        return stockVo;
    }

    /**
     * Builds bondVo only if it is still null and vo is the same instance as stockVo, an identity
     * check rather than equals, then updates the container.
     */
    @Override
    public void onStockSelected(StockVo vo, String stockCode) {
        if (null == bondVo && stockVo == vo) {
            bondVo = new StockVo("", bondCode, 12, false);
            refreshContainer();
        }
    }

    @Override
    public void onStockChanged(StockVo vo, String stockCode) {
        // Mirror of onStockSelected: it fills a missing stockVo once the bond object reports a
        // change. It uses the stockCode parameter, not the field of the same name.
        if (null == stockVo && bondVo == vo) {
            stockVo = new StockVo("", stockCode, 1, false);
            refreshContainer();
        }
    }

    @Override
    public void pauseContainer() {
        if (container != null) {
            container.onWindowPause();
        }
    }

    /**
     * Returns the bond object, while getCurrentStock returns the stock object.
     */
    @Override
    public StockVo getStockVo() {
        return bondVo;
    }

    @Override
    public void onClick(View v) {
        if (v == leftTriangleLayout) {// 左按钮
            // Clamped at both ends, so pressing left at index 0, or right at the last index,
            // leaves the position unchanged and only refreshes.
            position = Math.max(position - 1, 0);
            updateNavigation();
        } else if (v == rightTriangleLayout) {// 右按钮
            position = Math.min(position + 1, bondCodeList.size() - 1);
            updateNavigation();
        } else if (v == backButton) { // 返回按钮
            getActivity().finish();
        } else if (v == searchButton) {// 搜索按钮
            Intent intent = new Intent(getActivity(), SearchStockScreen.class);
            getActivity().startActivity(intent);
        } else if (v == moreLayout) {// 更多按钮
            ZHFXScreen.start(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getBundle();
        if (null != bundle) {
            // A missing "selection" key reads as 0.
            position = bundle.getInt("selection");
            ArrayList<String> bondList = bundle.getStringArrayList("bondCodeList");
            ArrayList<String> stockList = bundle.getStringArrayList("stockCodeList");
            // Both lists are cleared even when their bundle entry is absent, so an absent list
            // leaves that side empty.
            bondCodeList.clear();
            if (null != bondList) {
                bondCodeList.addAll(bondList);
            }
            stockCodeList.clear();
            if (null != stockList) {
                stockCodeList.addAll(stockList);
            }
            // These reads run before refreshCodes checks the range, so they are skipped when
            // "selection" is outside either list and refreshCodes handles the fallback.
            if (position >= 0 && position < stockCodeList.size() && position < bondCodeList.size()) {
                stockCode = stockCodeList.get(position);
                bondCode = bondCodeList.get(position);
            }
        }
        refreshCodes();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // Inflated without attaching, and kept in rootView because findViews and changeLookFace
        // look up views through this field.
        rootView = inflater.inflate(R.layout.stock_bond_fragment, group, false);
        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registrations made in onResume, so the fragment gets no network or login
        // callbacks while paused.
        NetworkManager.getInstance().removeConnectionListener(this);
        UserManager.getInstance().removeLoginListener(this);
        if (null != container) container.onWindowResume(false);
    }

    @Override
    public void onRefresh() {
        container.resumeRequests();
    }

    @Override
    public void onConnected() {
        // 行情重新连上后，当前页重新请求
        if (null != container) container.resumeRequests();
    }

    @Override
    public void onResume() {
        // The listeners added here are removed again in onPause, so each resume adds them only
        // once.
        super.onResume();
        UserManager.getInstance().addLoginListener(this);
        NetworkManager.getInstance().addConnectionListener(this);
        if (null != container) container.onWindowResume(true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Passes rootView, the view returned from onCreateView, then finds the views before
        // initListeners uses them.
        super.onViewCreated(rootView, savedInstanceState);
        findViews();
        initListeners();
    }

    @Override
    public void onItemClick(int market, String objCode, String stockCode, TableLayoutGroup.TableRow2 tableRow2) {
        // Clicking the row for the bond already shown does nothing.
        if (NullSafeEquals.equalsNullSafe(objCode, bondCode)) return;
        // 更新数据
        bondCodeList.clear();
        stockCodeList.clear();
        bondCodeList.add(objCode);
        stockCodeList.add(stockCode);

        refreshCodes();
        updateNavigation();
        resetScroll();
    }

    /**
     * The index comes from the pager, so position follows swipes as well as arrow clicks.
     */
    @Override
    public void onPageSelected(int index) {
        position = index;
        StockBondContainerGroup<StockBondLinkageFragment> container;
        // 清空上一页数据
        container = viewPager.getPreviousContainer();
        // Neighbouring pages are cleared so a later swipe does not show data from a different
        // pair.
        if (null != container) container.resetData();
        // 清空下一页数据
        container = viewPager.getNextContainer();
        if (null != container) container.resetData();
        // 设置当前页数据

        this.container = viewPager.getCurrentContainer();
        // 更新前后按钮
        updateNavigation();
        // 更新this.container
        refreshContainer();
        // 滚动至顶部
        resetScroll();
    }

    @Override
    public void onStateChanged(LoginState loginState) {
        // Forwards login changes to the visible page only.
        if (null != container) container.updateStockData(loginState);
    }
}
